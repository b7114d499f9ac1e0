// Stand-in for the native Game Boy Color emulator core, which is not part of this project. It keeps
// what the activity sets (options, keys, running, ROM, surface and region) and plays no game: a
// loaded ROM gives a plain 160 x 144 frame, and a saved state is the ROM path and the keys.
package com.androidemu;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Emulator {
    private static final int FRAME_WIDTH = 160;
    private static final int FRAME_HEIGHT = 144;
    private static final short FRAME_COLOUR = (short) 0x07E0; // green in RGB_565

    private final Map<String, Boolean> options = new HashMap<>();
    private final Rect surfaceRegion = new Rect();
    private SurfaceHolder surface;
    private String rom;
    private int keyStates;
    private boolean running;

    public static Emulator createInstance(Context context, String engine) {
        return new Emulator();
    }

    public void setOption(String name, boolean value) {
        options.put(name, value);
    }

    public void setKeyStates(int states) {
        keyStates = states;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = true;
    }

    public boolean loadROM(String path) {
        File file = new File(path);
        rom = file.isFile() && file.length() > 0 ? path : null;
        return rom != null;
    }

    public void unloadROM() {
        rom = null;
        running = false;
    }

    public int getVideoWidth() {
        return rom == null ? 0 : FRAME_WIDTH;
    }

    public int getVideoHeight() {
        return rom == null ? 0 : FRAME_HEIGHT;
    }

    /** Appends the state after what the file holds, ending with the state's own length. */
    public boolean saveState(String path) {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            ByteArrayOutputStream state = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(state);
            data.writeUTF(rom == null ? "" : rom);
            data.writeInt(keyStates);
            data.writeInt(state.size() + 4);
            state.writeTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean loadState(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            file.seek(file.length() - 4);
            file.seek(file.length() - file.readInt());
            String savedRom = file.readUTF();
            rom = savedRom.isEmpty() ? null : savedRom;
            keyStates = file.readInt();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Fills the buffer with the frame's RGB_565 pixels, leaving its position where it was. */
    public void getScreenshot(ByteBuffer buffer) {
        for (int i = 0; i < getVideoWidth() * getVideoHeight(); i++) {
            buffer.putShort(i * 2, FRAME_COLOUR);
        }
    }

    public void setSurface(SurfaceHolder holder) {
        surface = holder;
    }

    public void setSurfaceRegion(int left, int top, int width, int height) {
        surfaceRegion.set(left, top, left + width, top + height);
    }
}
