/*
 * Stores a single title string, written through its only method, a setter.
 */
package video.movie.maker;

public class TextHolder {
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }
}
