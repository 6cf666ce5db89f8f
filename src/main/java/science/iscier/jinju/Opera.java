/*
 * Immutable list entry holding a title, a drawable resource id for its picture and a link, read by
 * OperaAdapter.
 */
package science.iscier.jinju;

public class Opera {
    private String title;
    private int imageId;
    private String link;

    public Opera(String title,int imageId,String link) {
        this.title = title;
        this.imageId = imageId;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public int getImageId() {
        return imageId;
    }

    public String getLink() {
        return link;
    }
}
