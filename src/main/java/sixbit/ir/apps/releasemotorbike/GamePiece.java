/*
 * Holds one tile's drawable resource id, two indices fixed at construction, an optional ImageView
 * and an empty flag. After construction only the image id, the view and the flag can change,
 * through their setters.
 */
package sixbit.ir.apps.releasemotorbike;

import android.widget.ImageView;

public class GamePiece {
    private int rightIndex;
    private int randomIndex;
    private int imageSrcId;
    private ImageView img;
    /**
     * A piece starts non-empty; only setIsEmpty changes this.
     */
    private boolean isEmpty = false;

    public GamePiece(int imgSrcId, int randomIndex, int rightIndex) {
        imageSrcId = imgSrcId;
        this.randomIndex = randomIndex;
        this.rightIndex = rightIndex;
    }

    public void setIsEmpty(boolean status) {
        isEmpty = status;
    }

    public boolean getIsEmpty() {
        return isEmpty;
    }

    public ImageView getImg() {
        return img;
    }

    public void setImg(ImageView img1) {
        img = img1;
    }

    public int getImageSrcId() {
        return imageSrcId;
    }

    public void setImageSrcId(int imgSrcId) {
        imageSrcId = imgSrcId;
    }

    public int getrandomIndex() {
        return randomIndex;
    }

    public int getrightIndex() {
        return rightIndex;
    }
}
