package com.dortemex.guardiancloud.bean;

import java.util.List;

/**
 * Gson bean of the start-up advert reply (getadpic.php): body.num is the advert version, body.status
 * 0 means no advert, body.list the adverts (picture url in content, link url, title).
 */
public class AdverReturn {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        private int num;
        private int status;
        private List<ListBean> list;

        public int getNum() {
            return num;
        }

        public int getStatus() {
            return status;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String content;
            private String url;
            private String title;

            public String getContent() {
                return content;
            }

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }
        }
    }
}
