package com.zalvadex.magicstick.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zalvadex.magicstick.R;
import com.zalvadex.magicstick.base.MoApplication;
import com.zalvadex.magicstick.dto.musicbean.RankingListDetail;
import com.zalvadex.magicstick.dto.musicbean.SongDetailInfo;
import com.zalvadex.magicstick.volley.BaiduMusicApi;
import com.zalvadex.magicstick.volley.BaseResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Singleton overlay at the top of the screen. It plays songs from a billboard list fetched through
 * BaiduMusicApi. The list is requested at construction, and a random song is prepared without
 * starting.
 */
public class MusicFloatingPlayer implements View.OnClickListener {


    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView backButton;
    private ImageView coverView;
    private static MusicFloatingPlayer instance;
    private Handler handler = new Handler();
    private TextView songNameView;
    private TextView singerView;
    public View rootView;
    private boolean isReady;
    //启动音乐播放的索引
    private int songIndex;
    private String coverUrl;
    private String songTitle;
    private String singerName;
    //播放暂停的位置
    private int pausePosition;

    private MusicFloatingPlayer(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        ((Integer) PrefsHelper.getValue(MoApplication.getInstance(),
                "StatusBar_Height", Integer.valueOf(60))).intValue();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        random = new Random();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = R.style.anim_show_float;
        // FLAG_LAYOUT_NO_LIMITS lets the panel extend past the screen bounds, for example over the
        // status bar.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // songList must exist before loadRankingList, whose response handler clears and refills
        // it.
        songList = new ArrayList<RankingListDetail.SongListBean>();
        loadRankingList();
        //随机播放
        playMode = 1;
        audioManager = (AudioManager) MoApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
    }

    //0 顺序播放，1 随机播放，2 单曲循环
    private int playMode;
    private final Random random;
    private final AudioManager audioManager;
    private final List<RankingListDetail.SongListBean> songList;
    private final MediaPlayer mediaPlayer;


    /**
     * Only the first caller's context is kept.
     */
    public static synchronized MusicFloatingPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new MusicFloatingPlayer(context);
        }
        return instance;
    }

    /**
     * 初始化媒体播放器,并且播放音乐
     *
     * @param filePath 歌曲地址
     */
    private void playUrl(String filePath, final boolean autoPlay) {

        // The warning toast appears only when autoPlay is false. Playback setup is attempted
        // either way.
        if (!NetworkStatus.isNetworkAvailable(MoApplication.getInstance()) && !autoPlay) {
            Toast welcomeToast = Toast.makeText(MoApplication.getInstance(), "没有网络了哟，请检查网络设置", Toast.LENGTH_SHORT);
            VdsAgent.showToast(welcomeToast);
        }
        try {
            // A new song starts from 0, so a stale offset must not be applied by resume().
            pausePosition = 0;   //暂停的位置默认为0；
            // setDataSource needs the player in its idle state; playSong calls reset() just before
            // this.
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();

            //播放完成的监听
            mediaPlayer.setOnCompletionListener(completionListener);
            //准备好立即播放的监听
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer1) {
                    // With autoPlay false the song is only prepared; a later tap on play starts it
                    // through resume().
                    isReady = true;
                    if (autoPlay) {
                        //开始播放
                        mediaPlayer1.start();
                        playButton.setImageResource(R.drawable.play_rdi_btn_pause);
                    }
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Chooses the next song by playMode. Random mode can pick the song that just finished.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        /**
         * 当媒体播放完之后回掉
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            System.out.println("测试播放");
            // Stays false until the next song is prepared in playUrl.
            isReady = false;
            //顺序播放
            if (playMode == 0) {
                songIndex++;        //音乐索引自增
                playSong(songIndex, true);
            }
            if (playMode == 2) {   //单曲循环
                playSong(songIndex, true);
            }

            if (playMode == 1) {   //随机播放
                songIndex = random.nextInt(songList.size());
                playSong(songIndex, true);
            }
        }
    };

    /**
     * Requests billboard "1". On success it replaces the list, picks a random start index and
     * prepares that song without playing it.
     */
    private void loadRankingList() {
        BaiduMusicApi.requestBillboard("1", new BaseResponseListener() {
            @Override
            public void onSuccess(String response) {
                RankingListDetail rankingListDetail = new Gson().fromJson(response, RankingListDetail.class);
                List<RankingListDetail.SongListBean> songListBeen = rankingListDetail.getSong_list();
                songList.clear();
                songList.addAll(songListBeen);
                songIndex = random.nextInt(songListBeen.size());
                playSong(songIndex, false);
                for (RankingListDetail.SongListBean song : songListBeen) {
                    LogUtils.debug("hlb", "测试百度音乐接口:" + song.getTitle());
                }
            }
        });
    }

    /**
     * Views are inflated only when rootView is null, that is, on the first show after hide().
     * Labels and cover use the last loaded song.
     */
    public void show() {


        if (rootView == null) {
            rootView = View.inflate(context, R.layout.activity_music_play, null);
            playButton = (ImageView) rootView.findViewById(R.id.iv_playing_play);
            nextButton = (ImageView) rootView.findViewById(R.id.iv_playing_next);
            coverView = (ImageView) rootView.findViewById(R.id.iv_playing_icon);
            backButton = (ImageView) rootView.findViewById(R.id.iv_playing_back);
            songNameView = (TextView) rootView.findViewById(R.id.tv_playing_song);
            singerView = (TextView) rootView.findViewById(R.id.tv_playing_singer);
            playButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            backButton.setOnClickListener(this);
            songNameView.setText(songTitle);
            singerView.setText(singerName);
            Glide.with(MoApplication.getInstance()).load(coverUrl).centerCrop().crossFade().placeholder(R.drawable.placeholder_disk_play_song).into(coverView);
            // Restores the pause icon if music kept playing while the panel was hidden.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.play_rdi_btn_pause);
            }
        }
        windowManager.addView(rootView, layoutParams);
    }

    /**
     * 播放音乐
     */
    public void playSong(int i, final boolean autoPlay) {
        //发请求
        BaiduMusicApi.requestSongPlay(songList.get(i).getSong_id(), new BaseResponseListener() {
            @Override
            public void onSuccess(String response) {
                SongDetailInfo songDetailInfo = new Gson().fromJson(response, SongDetailInfo.class);
                songTitle = songDetailInfo.getSonginfo().getTitle();
                singerName = songDetailInfo.getSonginfo().getAuthor();
                coverUrl = songDetailInfo.getSonginfo().getPic_premium();
                if (rootView != null) {
                    songNameView.setText(songTitle);
                    singerView.setText(singerName);
                    Glide.with(MoApplication.getInstance()).load(coverUrl).centerCrop().crossFade().placeholder(R.drawable.placeholder_disk_play_song).into(coverView);
                }
                // Stays false until the new song is prepared; reset() returns the player to idle so
                // playUrl can set a new data source.
                isReady = false;
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                LogUtils.debug("hlb", "测试播放:" + songDetailInfo.getBitrate().getFile_link());
                playUrl(songDetailInfo.getBitrate().getFile_link(), autoPlay);
            }
        });


    }

    /**
     * Clearing rootView makes the next show() inflate fresh views.
     */
    public void hide() {
        if (rootView != null) {
            windowManager.removeView(rootView);
            rootView = null;
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            //在暂停的时候记录暂停的位置
            pausePosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
    }

    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // Seeks only when a pause was recorded; playUrl sets it back to 0 for each new song.
            if (pausePosition > 0) {
                mediaPlayer.seekTo(pausePosition);
            }
        }

    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.iv_playing_play:
                // Taps do nothing until the billboard list has loaded and a song is prepared.
                if (songList.size() > 0 && isReady) {
                    if (mediaPlayer.isPlaying()) {
                        playButton.setImageResource(R.drawable.play_rdi_btn_play);
                        pause();
                    } else {
                        playButton.setImageResource(R.drawable.play_rdi_btn_pause);
                        resume();
                    }
                }
                break;
            case R.id.iv_playing_next:
                if (songList.size() > 0) {
                    // The next button always picks a random song, whatever playMode is. nextInt
                    // never reaches the size, so the following check always passes.
                    songIndex = random.nextInt(songList.size());
                    if (songIndex < songList.size()) {
                        playSong(songIndex, true);
                    }
                }
                break;
            case R.id.iv_playing_back:
                hide();

                break;
            default:
                break;
        }
    }
}
