#!/usr/bin/env python3
"""Makes the placeholder media the stand-in server serves (plain drawn shapes, no real content):
emoji/img/*.gif (names from emoji/images.tsv), app/img/*.gif (every .../img/<name>.gif named in
app/*), music/pic/*.gif and music/file/*.wav (names from music/songs.tsv).
Run from anywhere: python3 stubs/server/data/make_images.py"""
import glob, math, os, re, struct

HERE = os.path.dirname(os.path.abspath(__file__))


def tsv(name):
    rows, header = [], None
    for line in open(os.path.join(HERE, name), encoding='utf-8'):
        line = line.rstrip('\n')
        if not line.strip() or line.startswith('#'):
            continue
        cells = line.split('\t')
        if header is None:
            header = cells
        else:
            rows.append(dict(zip(header, cells)))
    return rows


def lzw(pixels, min_size):
    clear, eoi = 1 << min_size, (1 << min_size) + 1
    out, acc, nacc = bytearray(), 0, 0

    def emit(code, size):
        nonlocal acc, nacc
        acc |= code << nacc
        nacc += size
        while nacc >= 8:
            out.append(acc & 0xff)
            acc >>= 8
            nacc -= 8

    def reset():
        return {bytes([i]): i for i in range(clear)}, eoi + 1, min_size + 1

    table, nxt, size = reset()
    emit(clear, size)
    w = bytes([pixels[0]])
    for p in pixels[1:]:
        wc = w + bytes([p])
        if wc in table:
            w = wc
            continue
        emit(table[w], size)
        if nxt < 4096:
            if nxt >= (1 << size):
                size += 1
            table[wc] = nxt
            nxt += 1
        else:
            emit(clear, size)
            table, nxt, size = reset()
        w = bytes([p])
    emit(table[w], size)
    emit(eoi, size)
    if nacc:
        out.append(acc & 0xff)
    return bytes(out)


def gif(path, w, h, palette, pixels, frames=()):
    """palette: up to 8 (r,g,b); pixels: w*h indexes; frames: more (pixels, delay in 1/100 s) after
    the first, which then shows for 40/100 s."""
    palette = (palette + [(0, 0, 0)] * 8)[:8]
    with open(path, 'wb') as f:
        f.write(b'GIF89a' + struct.pack('<HHBBB', w, h, 0xf2, 0, 0))
        f.write(bytes(c for rgb in palette for c in rgb))
        for px, delay in [(pixels, 40)] + list(frames):
            data = lzw(px, 3)
            blocks = b''.join(bytes([len(data[i:i + 255])]) + data[i:i + 255] for i in range(0, len(data), 255))
            if frames:
                f.write(b'\x21\xf9\x04\x00' + struct.pack('<H', delay) + b'\x00\x00')
            f.write(b',' + struct.pack('<HHHHB', 0, 0, w, h, 0) + bytes([3]) + blocks + b'\x00')
        f.write(b';')


WHITE, BLACK = (255, 255, 255), (40, 40, 40)
COLOURS = [(255, 204, 51), (240, 90, 70), (250, 170, 200), (235, 80, 120), (120, 180, 240),
           (150, 120, 220), (250, 120, 40), (140, 200, 90), (60, 190, 170), (130, 160, 200)]


def face(path, colour, kind):
    """A 32x32 round face; kind picks the mouth (smile, frown, open, flat); the first kind blinks
    (a second frame, 20/100 s, with the eyes shut)."""
    n = 32
    px = []
    for y in range(n):
        for x in range(n):
            dx, dy = x - 15.5, y - 15.5
            c = 0
            if dx * dx + dy * dy <= 14.5 ** 2:
                c = 2
                if (abs(x - 10.5) <= 1.5 or abs(x - 20.5) <= 1.5) and 9 <= y <= 13:
                    c = 1
                m = abs(dx) <= 7
                if kind == 0 and m and abs(y - (20 + (49 - dx * dx) / 20)) <= 1:
                    c = 1
                if kind == 1 and m and abs(y - (24 - (49 - dx * dx) / 20)) <= 1:
                    c = 1
                if kind == 2 and dx * dx + (y - 21.5) ** 2 <= 12:
                    c = 3
                if kind == 3 and m and 21 <= y <= 22:
                    c = 1
            px.append(c)
    shut = [2 if c == 1 and 9 <= i // n <= 13 and i // n != 11 else c for i, c in enumerate(px)]
    gif(path, n, n, [WHITE, BLACK, colour, (200, 40, 40)], px, [(shut, 20)] if kind == 0 else ())


def card(path, w, h, colour):
    """A plain card: coloured area with a lighter band."""
    px = [2 if h // 3 <= y < 2 * h // 3 else 1 for y in range(h) for x in range(w)]
    gif(path, w, h, [WHITE, colour, tuple(min(255, c + 60) for c in colour)], px)


def wav(path, freq):
    rate, n = 8000, 400
    samples = bytes(int(128 + 40 * math.sin(2 * math.pi * freq * i / rate)) for i in range(n))
    with open(path, 'wb') as f:
        f.write(b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, rate, rate, 1, 8))
        f.write(b'data' + struct.pack('<I', n) + samples)


groups = {}
for row in tsv('emoji/images.tsv'):
    k = groups.setdefault(row['group'], 0)
    groups[row['group']] = k + 1
    face(os.path.join(HERE, 'emoji/img', row['file']), COLOURS[(int(row['group']) - 1) % len(COLOURS)], k % 4)

names = set()
for f in glob.glob(os.path.join(HERE, 'app', '*.*')):
    names |= set(re.findall(r'www\.appserver\.example/img/([A-Za-z0-9_.-]+\.gif)', open(f, encoding='utf-8').read()))
for i, name in enumerate(sorted(names)):
    wide = name.startswith('banner')
    card(os.path.join(HERE, 'app/img', name), 96 if wide else 32, 32, COLOURS[i % len(COLOURS)])

for i, row in enumerate(tsv('music/songs.tsv')):
    card(os.path.join(HERE, 'music/pic', row['pic']), 48, 48, COLOURS[int(row['song_id']) % len(COLOURS)])
    wav(os.path.join(HERE, 'music/file', row['file']), 330 + 110 * i)
