/*
 * Decodes a model bitmap chosen by the saved language and a background bitmap from an asset or a
 * file. It uploads both as OpenGL ES 1.0 textures and draws them every frame: the background
 * stretched over the surface, the model centred at its own pixel size and shifted by touch drags.
 * pause() and onSurfaceCreated() mark the textures stale, so the next onDrawFrame uploads them
 * again. The static changeBackground() only records a request, which the next drawn frame decodes.
 * The synchronized methods keep bitmap swaps, touch updates and drawing in one instance from
 * overlapping.
 */
package org.peldelia.momona.live2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.peldelia.momona.util.Settings;

/**
 * 人物模型与背景：语言 0 为中文模型，1 为日文模型。背景与模型以 OpenGL ES 绘制，
 * 模型可在允许触摸时被拖动。
 */
public class Live2DModelManager implements GLSurfaceView.Renderer {

    // 背景由设置界面通过广播更换，在下一帧生效
    private static volatile String backgroundPath;
    /**
     * True means backgroundPath is a file path read with decodeFile; false means it is an asset
     * path.
     */
    private static volatile boolean customBackground;
    /**
     * Set by changeBackground and cleared by the onDrawFrame that decodes the new background;
     * being static, one request is taken by whichever instance draws first.
     */
    private static volatile boolean backgroundChanged = false;

    private final Context context;
    /**
     * Picks the asset image/model/<language>.png, so language 1 loads image/model/1.png.
     */
    private int language;
    private boolean touchEnabled;
    /**
     * These bitmaps belong to this object: replace() and release() recycle them, so no caller may
     * keep drawing one after a swap.
     */
    private Bitmap model, background;

    // 纹理：0 为背景，1 为模型；暂停后随 GL 上下文失效，需要重新上传
    private final int[] textures = new int[2];
    /**
     * False makes onDrawFrame upload both bitmaps before drawing; every path that changes a bitmap
     * or loses the GL context clears it.
     */
    private boolean texturesLoaded = false;
    /**
     * Surface size from onSurfaceChanged; it stays zero until that call, so earlier frames draw
     * the background with no area.
     */
    private int width, height;

    // 模型相对屏幕中心的偏移，以及上一个触摸点
    private float modelX, modelY, lastX, lastY;

    /**
     * GL client arrays are read from these direct buffers: four corners of two floats each, and
     * vertices is rewritten by every drawQuad.
     */
    private final FloatBuffer vertices = floatBuffer(8);
    private final FloatBuffer texCoords = floatBuffer(8);

    public Live2DModelManager(Context context) {
        this.context = context;
        language = Settings.getInt("lang", 0);
        touchEnabled = Settings.getBoolean("canTouch", true);
        backgroundPath = Settings.getString("bgPath", "image/bg/00.png");
        customBackground = Settings.getBoolean("customBg", false);
        // Corners are in the order drawQuad writes vertices (top-left, bottom-left, top-right,
        // bottom-right), so texture point (0,0) lands on the top-left corner. position(0) rewinds
        // the buffer so GL reads from the first float.
        texCoords.put(new float[] { 0, 0, 0, 1, 1, 0, 1, 1 }).position(0);
    }

    /**
     * path is an asset path ("image/bg/<name>"), or a file when custom is true.
     */
    public static void changeBackground(String path, boolean custom) {
        backgroundPath = path;
        customBackground = custom;
        // The flag is written last, after the volatile path and kind, so a frame that sees it also
        // sees the values written just before.
        backgroundChanged = true;
    }

    public synchronized void load() {
        // Only missing bitmaps are decoded, so a second load() keeps the existing ones and only
        // forces a new upload.
        if (model == null) {
            reloadModel();
        }
        if (background == null) {
            background = decode(backgroundPath, customBackground);
        }
        // Always forces an upload, because load() may run after the GL context and its textures
        // were lost.
        texturesLoaded = false;
    }

    public synchronized void reloadModel() {
        // If the image cannot be decoded, replace() keeps the current model even though language
        // has already changed.
        model = replace(model, decode("image/model/" + language + ".png", false));
        texturesLoaded = false;
    }

    public synchronized void changeLanguage(int language) {
        this.language = language;
        // Saved before the reload, so the choice persists even when its image fails to decode.
        Settings.setInt("lang", language);
        reloadModel();
    }

    public synchronized void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
        Settings.setBoolean("canTouch", enabled);
    }

    public synchronized void resetPosition() {
        // Only the offset is cleared; lastX and lastY keep the last finger point, so a MOVE
        // continuing the same drag adds its distance from that point.
        modelX = 0;
        modelY = 0;
    }

    /**
     * While touch is enabled, dragging moves the model by the distance the finger moved.
     */
    public synchronized void handleTouch(MotionEvent event) {
        // While touch is disabled, lastX and lastY are not updated either, so the next DOWN after
        // enabling sets a fresh reference point.
        if (!touchEnabled) {
            return;
        }
        // Only MOVE shifts the model; DOWN and other actions just record the point, so a new drag
        // starts where the finger lands. DOWN at (100,100) then MOVE to (130,150) adds 30 to
        // modelX and 50 to modelY.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            modelX += event.getX() - lastX;
            modelY += event.getY() - lastY;
        }
        lastX = event.getX();
        lastY = event.getY();
    }

    /**
     * The GL context goes with the paused surface, and the textures with it.
     */
    public synchronized void pause() {
        // The bitmaps stay in memory; only the upload is redone on the next frame.
        texturesLoaded = false;
    }

    public synchronized void release() {
        // Both bitmaps are recycled and dropped, so frames drawn afterwards show only the cleared
        // screen, and a later load() decodes them again.
        if (model != null) {
            model.recycle();
        }
        if (background != null) {
            background.recycle();
        }
        model = null;
        background = null;
    }

    @Override
    public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // New texture names are made for each new context; texturesLoaded is reset so the first
        // frame fills them.
        GLES10.glGenTextures(2, textures, 0);
        texturesLoaded = false;
        GLES10.glEnable(GL10.GL_TEXTURE_2D);
        GLES10.glEnable(GL10.GL_BLEND);
        // Source-alpha blending lets transparent pixels of the model show the background drawn
        // beneath it.
        GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // Texture coordinates never change, so their pointer is set once per context, while the
        // vertex pointer is set on each draw.
        GLES10.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES10.glViewport(0, 0, width, height);
        GLES10.glMatrixMode(GL10.GL_PROJECTION);
        GLES10.glLoadIdentity();
        // 以像素为单位，原点在左上角
        GLES10.glOrthof(0, width, height, 0, -1, 1);
        GLES10.glMatrixMode(GL10.GL_MODELVIEW);
        GLES10.glLoadIdentity();
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // The new background is decoded here, on the rendering thread. If that fails, replace()
        // keeps the old bitmap, but the textures are still marked for upload.
        if (backgroundChanged) {
            backgroundChanged = false;
            background = replace(background, decode(backgroundPath, customBackground));
            texturesLoaded = false;
        }
        if (!texturesLoaded) {
            // upload skips a null bitmap and leaves that texture empty; the null checks below then
            // skip drawing it.
            upload(textures[0], background);
            upload(textures[1], model);
            texturesLoaded = true;
        }
        // The whole colour buffer is cleared every frame, so nothing from the previous frame stays
        // where the model no longer is.
        GLES10.glClear(GL10.GL_COLOR_BUFFER_BIT);
        if (background != null) {
            drawQuad(textures[0], 0, 0, width, height);
        }
        if (model != null) {
            // Centred, then offset: on a 480x800 surface a 200x300 model gets left 140 + modelX
            // and top 250 + modelY, with no scaling.
            float left = (width - model.getWidth()) / 2f + modelX;
            float top = (height - model.getHeight()) / 2f + modelY;
            drawQuad(textures[1], left, top, left + model.getWidth(), top + model.getHeight());
        }
    }

    /**
     * Binds the texture, sets linear filtering for both minifying and magnifying, and copies the
     * bitmap into mipmap level 0.
     */
    private void upload(int texture, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        GLES10.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    private void drawQuad(int texture, float left, float top, float right, float bottom) {
        GLES10.glBindTexture(GL10.GL_TEXTURE_2D, texture);
        // Same corner order as texCoords; a triangle strip turns the four points into two
        // triangles that cover the rectangle.
        vertices.put(new float[] { left, top, left, bottom, right, top, right, bottom }).position(0);
        GLES10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        GLES10.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Returns null when the image can't be read.
     */
    private Bitmap decode(String path, boolean custom) {
        // A custom background is read from a file. Otherwise the asset stream is closed in
        // finally, even when decoding throws, and a missing asset's IOException gives null.
        if (custom) {
            return BitmapFactory.decodeFile(path);
        }
        try {
            InputStream in = context.getAssets().open(path);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps the old bitmap when the new one could not be read; otherwise frees it.
     */
    private static Bitmap replace(Bitmap old, Bitmap bitmap) {
        // A failed decode never takes away an image already held, and a successful one frees the
        // old image, so callers must keep the returned bitmap.
        if (bitmap == null) {
            return old;
        }
        if (old != null) {
            old.recycle();
        }
        return bitmap;
    }

    private static FloatBuffer floatBuffer(int size) {
        // Four bytes per float, in native byte order, as GL reads the buffer directly.
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
