#!/usr/bin/env python3
"""Makes the placeholder update file the stand-in server serves: app/download/<name> for every
downloadurl in app/version.json, a minimal zip (a text manifest only, no real app) with fixed
timestamps so the bytes are the same on every run.
Run from anywhere: python3 stubs/server/data/make_update.py"""
import json, os, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))

for release in json.load(open(os.path.join(HERE, 'app', 'version.json'), encoding='utf-8')):
    name = release['downloadurl'].rsplit('/', 1)[1]
    path = os.path.join(HERE, 'app', 'download', name)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
        info = zipfile.ZipInfo('META-INF/MANIFEST.MF', date_time=(2020, 1, 1, 0, 0, 0))
        z.writestr(info, 'Manifest-Version: 1.0\nCreated-By: stand-in server, version %s\n' % release['version'],
                   zipfile.ZIP_DEFLATED)
