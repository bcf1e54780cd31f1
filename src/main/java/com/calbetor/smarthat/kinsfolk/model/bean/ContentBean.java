/*
 * Holds a content string and a link, and turns a numeric content type into a fixed Chinese page
 * title.
 */
package com.calbetor.smarthat.kinsfolk.model.bean;

public class ContentBean {
    private String content;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    private String link;


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    /**
     * Type 1 gives user terms, 2 FAQ, 3 help, 4 about us and 6 privacy policy. Any other value,
     * including 5, returns an empty string.
     */
    public String getTitle(int contentType){
        String title="";
        switch (contentType){
            case 1:
                title="用户条款";
                break;
            case 2:
                title="常见问题";
                break;
            case 3:
                title="帮助";
                break;
            case 4:
                title="关于我们";
                break;
            case 6:
                title="隐私政策";
                break;

        }

        return title;
    }
}
