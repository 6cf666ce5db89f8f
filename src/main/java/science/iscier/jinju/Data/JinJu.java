package science.iscier.jinju.Data;

import org.litepal.crud.DataSupport;

/**
 * A scraped video as stored in the database. Time is the date as yyyyMMdd; the cover is cached as
 * imgName plus ".jpg".
 */
public class JinJu extends DataSupport {
    private String title;
    private int time;
    private String imgName;
    private String imgLink;
    private String videoLink;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public String getImgLink() {
        return imgLink;
    }

    public void setImgLink(String imgLink) {
        this.imgLink = imgLink;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public void setVideoLink(String videoLink) {
        this.videoLink = videoLink;
    }
}
