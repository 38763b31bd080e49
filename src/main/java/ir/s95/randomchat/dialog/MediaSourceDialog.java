package ir.s95.randomchat.dialog;

/**
 * Offers gallery or camera: PhotoSourceDialog under another name, its listener the same.
 */
public class MediaSourceDialog extends PhotoSourceDialog {

    public interface OnMediaSourceListener extends OnPhotoSourceListener {
    }
}
