package com.galtelin.sokoban;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tile bitmaps and colours of a board skin. A built-in skin comes from the app's resources; a
 * custom skin is a folder under the external files dir's "skins/" holding ground.png, store.png,
 * object.png, mover.png and wall.png, optionally object_store.png, mover_store.png and wallN.png
 * (N = wall neighbour mask 0 to 15) to override wall.png for that mask.
 */
public class Skin {
    private final Context context;
    private final String name;
    private Bitmap ground, store, object, mover, objectStore, moverStore;
    private final Bitmap[] walls = new Bitmap[16];
    private int backgroundColor, groundColor, storeColor, objectColor, moverColor, wallColor;

    /**
     * The skin chosen in preferences.
     */
    public Skin(Context context) {
        this(null, context);
    }

    /**
     * A null id means the skin chosen in preferences. An id without a skin folder, such as a
     * built-in one, loads nothing here; its tiles come from resetToDefaultSkin.
     */
    public Skin(String id, Context context) {
        this.context = context;
        if (id == null) {
            id = PreferenceManager.getDefaultSharedPreferences(context).getString("skin", "default");
        }
        name = id;
        File dir = skinsDir(context);
        if (dir != null) {
            File folder = new File(dir, id);
            ground = load(folder, "ground");
            store = load(folder, "store");
            object = load(folder, "object");
            mover = load(folder, "mover");
            objectStore = load(folder, "object_store");
            moverStore = load(folder, "mover_store");
            Bitmap wall = load(folder, "wall");
            for (int i = 0; i < walls.length; i++) {
                Bitmap own = load(folder, "wall" + i);
                walls[i] = own != null ? own : wall;
            }
        }
    }

    private static File skinsDir(Context context) {
        File files = StorageUtils.getExternalFilesDir(context, null);
        return files == null ? null : new File(files, "skins");
    }

    private static Bitmap load(File folder, String tile) {
        File file = new File(folder, tile + ".png");
        return file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Custom skins found as folders under the skins directory, sorted by name.
     */
    public static Skin[] listSkins(Context context) {
        File dir = skinsDir(context);
        File[] folders = dir == null ? null : dir.listFiles();
        if (folders == null) {
            return new Skin[0];
        }
        Arrays.sort(folders);
        List<Skin> skins = new ArrayList<Skin>();
        for (File folder : folders) {
            if (folder.isDirectory()) {
                skins.add(new Skin(folder.getName(), context));
            }
        }
        return skins.toArray(new Skin[0]);
    }

    /**
     * True when every required tile image decoded; the on-goal tiles are optional.
     */
    public boolean isValid() {
        boolean valid = ground != null && store != null && object != null && mover != null;
        for (Bitmap wall : walls) {
            valid = valid && wall != null;
        }
        return valid;
    }

    /**
     * Fills whatever the skin could not supply from the built-in default skin, and takes the
     * default colours.
     */
    public void resetToDefaultSkin() {
        Resources res = context.getResources();
        if (ground == null) ground = BitmapFactory.decodeResource(res, R.drawable.skin_ground);
        if (store == null) store = BitmapFactory.decodeResource(res, R.drawable.skin_store);
        if (object == null) object = BitmapFactory.decodeResource(res, R.drawable.skin_object);
        if (mover == null) mover = BitmapFactory.decodeResource(res, R.drawable.skin_mover);
        Bitmap defaultWall = null;
        for (int i = 0; i < walls.length; i++) {
            if (walls[i] == null) {
                if (defaultWall == null) defaultWall = BitmapFactory.decodeResource(res, R.drawable.skin_wall);
                walls[i] = defaultWall;
            }
        }
        backgroundColor = res.getColor(R.color.skin_background_color);
        groundColor = res.getColor(R.color.skin_ground_color);
        storeColor = res.getColor(R.color.skin_store_color);
        objectColor = res.getColor(R.color.skin_object_color);
        moverColor = res.getColor(R.color.skin_mover_color);
        wallColor = res.getColor(R.color.skin_wall_color);
    }

    public String getName() {
        return name;
    }

    public Bitmap getGroundBitmap() {
        return ground;
    }

    public Bitmap getStoreBitmap() {
        return store;
    }

    public Bitmap getObjectBitmap() {
        return object;
    }

    public Bitmap getMoverBitmap() {
        return mover;
    }

    /**
     * May be null: the plain box is drawn on goals then.
     */
    public Bitmap getObjectStoreBitmap() {
        return objectStore;
    }

    /**
     * May be null: the plain mover is drawn on goals then.
     */
    public Bitmap getMoverStoreBitmap() {
        return moverStore;
    }

    public Bitmap[] getWallBitmaps() {
        return walls;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getGroundColor() {
        return groundColor;
    }

    public int getStoreColor() {
        return storeColor;
    }

    public int getObjectColor() {
        return objectColor;
    }

    public int getMoverColor() {
        return moverColor;
    }

    public int getWallColor() {
        return wallColor;
    }
}
