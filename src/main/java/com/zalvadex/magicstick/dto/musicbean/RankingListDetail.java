package com.zalvadex.magicstick.dto.musicbean;

import java.util.List;

/**
 * The Baidu music billboard reply (method baidu.ting.billboard.billList): {song_list: [{song_id,
 * title, ...}]}.
 */
public class RankingListDetail {

    private List<SongListBean> song_list;

    public List<SongListBean> getSong_list() {
        return song_list;
    }

    public static class SongListBean {

        private String song_id;
        private String title;

        public String getSong_id() {
            return song_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
