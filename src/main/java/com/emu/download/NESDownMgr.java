package com.emu.download;

import android.util.Log;

import gbc.game.NESActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Keeps the ROMs and the save slots in folders under the activity's files dir, and downloads a
 * ROM the first time its game is opened.
 */
public class NESDownMgr {
    private static final String TAG = "NESDownMgr";
    private static NESDownMgr sInstance;
    private File romDir;
    private File saveDir;

    public static synchronized NESDownMgr instance() {
        if (sInstance == null) sInstance = new NESDownMgr();
        return sInstance;
    }

    public void init() {
        File filesDir = NESActivity.instance.getFilesDir();
        romDir = new File(filesDir, "roms");
        saveDir = new File(filesDir, "saves");
        romDir.mkdirs();
        saveDir.mkdirs();
    }

    /**
     * Opens the ROM file named game, downloading it from url on a background thread first when
     * it is missing. A failed download is logged and opens nothing.
     */
    public void openGame(final String game, final String url) {
        final File rom = new File(romDir, game);
        if (rom.exists()) {
            NESActivity.instance.openGame(rom.getPath());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (download(url, rom)) NESActivity.instance.openGame(rom.getPath());
            }
        }).start();
    }

    public String getGameSlotPath(String game, String slot) {
        return new File(saveDir, game + "_" + slot + ".sav").getPath();
    }

    /** Downloads to a part file first, so that a broken download leaves no ROM behind. */
    private static boolean download(String url, File rom) {
        File part = new File(rom.getPath() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "Download failed " + url, e);
            part.delete();
            return false;
        }
        return part.renameTo(rom);
    }
}
