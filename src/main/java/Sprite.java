/*
 * Draws one frame from a horizontal strip image at a position, moves it by a per-frame velocity,
 * and tests overlap with other sprites, plain images or rectangles. The constructor splits the
 * image into equal-width frame rectangles, which paint, paintFrame and every collision test read
 * through currentFrame. An int picks the collision method: inset hit boxes (0), overlap area
 * against minOverlap (1), or centre distance against radius (any other value).
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public Image image;
    public int posX;
    public int posY;
    public int frameCount;
    public int currentFrame;
    /**
     * Holds one row per frame: x, y, width and height within image.
     */
    public int[][] frameRects;
    public boolean visible = true;
    public int velocityX;
    public int velocityY;
    public int hitInsetLeft = 0;
    public int hitInsetTop = 0;
    public int hitWidth = 0;
    public int hitHeight = 0;
    /**
     * Area in square pixels that the overlap must exceed in method 1; in collidesWith the two
     * sprites' values are summed.
     */
    public int minOverlap = 0;
    /**
     * Used by the distance test, where collidesWith adds both sprites' radii but collidesWithImage
     * uses this one alone.
     */
    public int radius = 0;
    public int extra = 0;
    public int lastFrame = -1;
    public int frameOffset = 0;
    public static final int MODE_ROT90 = 0;
    public static final int MODE_ROT180 = 1;
    public static final int MODE_ROT270 = 2;

    public Sprite(Image image, int frameCount) throws Exception {
        this.image = image;
        this.frameCount = frameCount;
        // 初始化精灵帧数据，假设是水平排列的图集
        frameRects = new int[frameCount][4]; // x, y, width, height
        for (int i = 0; i < frameCount; i++) {
            frameRects[i][0] = i * image.getWidth() / frameCount; // x
            frameRects[i][1] = 0; // y
            frameRects[i][2] = image.getWidth() / frameCount; // width
            frameRects[i][3] = image.getHeight(); // height
        }
        // The hit box starts as the whole first frame, so method 0 matches the frame until the
        // insets or sizes are changed.
        hitWidth = frameRects[0][2];
        hitHeight = frameRects[0][3];
        currentFrame = 0;
    }

    public void paint(Graphics g) {
        if (visible) {
            // Clipping to the frame and shifting the whole image left by the frame's x shows just
            // that frame. E.g. frame x 48 at posX 10 draws the image at -38. The clip is then
            // reset to the full screen.
            g.setClip(posX, posY, frameRects[currentFrame][2], frameRects[currentFrame][3]);
            g.drawImage(image, posX - frameRects[currentFrame][0], posY - frameRects[currentFrame][1], 0);
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }

    }

    public void paintFrame(Graphics g, int type) {
        if (visible) {
            switch (type) {
                case MODE_ROT90:
                    // A 90 or 270 degree turn makes the frame's height the drawn width, so the
                    // clip swaps width and height here and in MODE_ROT270.
                    g.setClip(posX, posY, frameRects[currentFrame][3], frameRects[currentFrame][2]);
                    g.drawRegion(
                            image,
                            frameRects[currentFrame][0], frameRects[currentFrame][1],
                            frameRects[currentFrame][2], frameRects[currentFrame][3], // 帧的宽度和高度
                            javax.microedition.lcdui.game.Sprite.TRANS_ROT90, // 90度旋转
                            posX, posY, 0
                    );
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    break;
                case MODE_ROT180:
                    g.setClip(posX, posY, frameRects[currentFrame][2], frameRects[currentFrame][3]);
                    g.drawRegion(
                            image,
                            frameRects[currentFrame][0], frameRects[currentFrame][1],
                            frameRects[currentFrame][2], frameRects[currentFrame][3], // 帧的宽度和高度
                            javax.microedition.lcdui.game.Sprite.TRANS_ROT180, // 180度旋转
                            posX, posY, 0
                    );
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    break;
                case MODE_ROT270:
                    g.setClip(posX, posY, frameRects[currentFrame][3], frameRects[currentFrame][2]);
                    g.drawRegion(
                            image,
                            frameRects[currentFrame][0], frameRects[currentFrame][1],
                            frameRects[currentFrame][2], frameRects[currentFrame][3], // 帧的宽度和高度
                            javax.microedition.lcdui.game.Sprite.TRANS_ROT270, // 270度旋转
                            posX, posY, 0
                    );
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    break;
                // Value 3 draws the frame mirrored; any type other than 0 to 3 draws nothing.
                case 3:
                    g.setClip(posX, posY, frameRects[currentFrame][2], frameRects[currentFrame][3]);
                    g.drawRegion(
                            image,
                            frameRects[currentFrame][0], frameRects[currentFrame][1],
                            frameRects[currentFrame][2], frameRects[currentFrame][3], // 帧的宽度和高度
                            javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                            posX, posY, 0
                    );
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    break;
            }
        }
    }


    public void advance() {
        if (visible) {
            // Hidden sprites do not move.
            posX += velocityX;
            posY += velocityY;
        }
    }

    public boolean collidesWith(Sprite other) {
        return collidesWith(other, 0);
    }

    public boolean collidesWith(Sprite other, int collideMethod) {
        if (!visible || !other.visible) {
            return false;
        }
        // Each axis takes the smaller of the two far-edge distances. E.g. this sprite at x 0 and
        // the other at x 10, both 20 wide, give 30 and 10, so x0 is 10.
        if (collideMethod == 1) {

            int x0 = other.posX + other.frameRects[other.currentFrame][2] - posX > posX + frameRects[currentFrame][2] - other.posX ? posX + frameRects[currentFrame][2] - other.posX : other.posX + other.frameRects[other.currentFrame][2] - posX;
            int y0 = other.posY + other.frameRects[other.currentFrame][3] - posY > posY + frameRects[currentFrame][3] - other.posY ? posY + frameRects[currentFrame][3] - other.posY : other.posY + other.frameRects[other.currentFrame][3] - posY;
            if (x0 > 0 && y0 > 0 && x0 * y0 > minOverlap + other.minOverlap) {
                return true;
            }

        } else if (collideMethod == 0) {
            // The comparisons are strict, so boxes that only share an edge do not collide.
            if (other.posX + other.hitInsetLeft + other.hitWidth > posX + hitInsetLeft && posX + hitInsetLeft + hitWidth > other.posX + other.hitInsetLeft && other.posY + other.hitInsetTop + other.hitHeight > posY + hitInsetTop && posY + hitInsetTop + hitHeight > other.posY + other.hitInsetTop) {
                return true;
            }
        } else {
            // The other sprite's half-size rounds up and this one's rounds down. Squares are
            // compared, so no root is taken. E.g. offsets of 3 and 4 give 25, which collides when
            // the radii sum to 6 (36).
            final int x1 = Math.abs((posX + (frameRects[currentFrame][2] / 2)) - other.posX - ((other.frameRects[other.currentFrame][2] + 1) / 2));
            final int y1 = Math.abs((posY + (frameRects[currentFrame][3] / 2)) - other.posY - ((other.frameRects[other.currentFrame][3] + 1) / 2));
            if (x1 * x1 + y1 * y1 < (radius + other.radius) * (radius + other.radius)) {
                return true;
            }
        }
        return false;
    }

    public boolean collidesWithImage(Image image, int posX, int posY) {
        // This defaults to method 1, while collidesWith defaults to method 0.
        return collidesWithImage(image, posX, posY, 1);
    }

    public boolean collidesWithImage(Image image, int posX, int posY, int collideMethod) {
        if (!visible) {
            return false;
        }
        if (collideMethod == 1) {
            // The image's right edge is pulled in by 5 px and this sprite's top pushed down by 20
            // px before the smaller distance per axis is taken. Only this sprite's minOverlap
            // applies.
            int x0 = posX + image.getWidth() - 5 - this.posX > this.posX + frameRects[currentFrame][2] - posX ? this.posX + frameRects[currentFrame][2] - posX : posX + image.getWidth() - 5 - this.posX;
            int y0 = posY + image.getHeight() - (this.posY + 20) > this.posY + frameRects[currentFrame][3] - posY ? this.posY + frameRects[currentFrame][3] - posY : posY + image.getHeight() - (this.posY + 20);
            if (x0 > 0 && y0 > 0 && x0 * y0 > minOverlap) {
                return true;
            }
        } else if (collideMethod == 0) {
            // The image counts at full size, while this frame's right and bottom edges are pulled
            // in by hitInsetLeft and hitInsetTop.
            if (posX + image.getWidth() > this.posX && this.posX + frameRects[currentFrame][2] - hitInsetLeft > posX && posY + image.getHeight() > this.posY && this.posY + frameRects[currentFrame][3] - hitInsetTop > posY) {
                return true;
            }
        } else {
            final int x1 = Math.abs((this.posX + (frameRects[currentFrame][2] / 2)) - posX - ((image.getWidth() + 1) / 2));
            final int y1 = Math.abs((this.posY + (frameRects[currentFrame][3] / 2)) - posY - ((image.getHeight() + 1) / 2));
            if (x1 * x1 + y1 * y1 < radius * radius) {
                return true;
            }
        }
        return false;
    }

    public boolean collidesWithRect(int rectX, int rectY, int rectWidth, int rectHeight) {
        // There is no visibility check here. The rectangle's bottom is measured from posY + 38:
        // e.g. posY 100 and a rectangle ending at 150 give 12 on that side.
        int x0 = rectX + rectWidth - posX > posX + frameRects[currentFrame][2] - rectX ? posX + frameRects[currentFrame][2] - rectX : rectX + rectWidth - posX;
        int y0 = rectY + rectHeight - (posY + 38) > posY + frameRects[currentFrame][3] - rectY ? posY + frameRects[currentFrame][3] - rectY : rectY + rectHeight - (posY + 38);
        if (x0 > 0 && y0 > 0 && x0 * y0 > minOverlap) {
            return true;
        }
        return false;
    }
}
