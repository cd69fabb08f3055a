package com.bramerel.libcommon.res.catalog;

import android.content.Context;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.res.ImageItem;
import com.bramerel.libcommon.res.SourceGroup;

import java.util.ArrayList;
import java.util.List;

public class StickerCatalog {

    /**
     * Created when the class is initialized, so getInstance returns it without locking or checking
     * for null.
     */
    private static StickerCatalog instance = new StickerCatalog();

    public static StickerCatalog getInstance() {
        return instance;
    }

    /**
     * Null until loadGroups runs. Afterwards it holds the seven groups in the order they were
     * added, and callers receive them in that same order.
     */
    private List<SourceGroup> groups;

    public void loadGroups(Context context) {
        // The null check and the build share one lock, so two threads calling at once produce a
        // single list. A later call returns here at once, whatever Context it passes, without
        // touching the resources again.
        synchronized (this) {
            if (groups != null) {
                return;
            }
            // The field is assigned before any group exists, and each group is appended only once
            // it is filled. getGroups takes the same lock, so it never returns the list mid-build.
            // If a getString call threw partway, the field would already be non-null: later loads
            // would return early and keep only the groups added before the failure.
            groups = new ArrayList<>();

            // One variable is reused for every group. Each pass replaces it with a new
            // SourceGroup, so items never carry over from one group into the next.
            SourceGroup group = null;

            group = new SourceGroup();
            group.setDescription(context.getString(R.string.sticker_group_emoji_name));

            // The emoji group holds 53 items numbered 00001 to 00053 without gaps, so list
            // position n holds file number n plus 1. For example, position 0 is emoji_00001.png
            // and position 52 is emoji_00053.png.
            group.addImageItem(createSticker("sticker/emoji/emoji_00001.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00002.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00003.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00004.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00005.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00006.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00007.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00008.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00009.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00010.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00011.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00012.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00013.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00014.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00015.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00016.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00017.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00018.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00019.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00020.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00021.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00022.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00023.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00024.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00025.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00026.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00027.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00028.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00029.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00030.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00031.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00032.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00033.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00034.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00035.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00036.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00037.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00038.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00039.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00040.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00041.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00042.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00043.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00044.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00045.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00046.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00047.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00048.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00049.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00050.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00051.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00052.png"));
            group.addImageItem(createSticker("sticker/emoji/emoji_00053.png"));

            // The emoji group enters the outer list only now, after all its items are added, and
            // becomes group position 0.
            groups.add(group);

            group = new SourceGroup();
            // The heart-labelled group becomes group position 1 and takes its 13 images from the
            // love folder, so its label and its folder name differ.
            group.setDescription(context.getString(R.string.sticker_group_heart_name));

            group.addImageItem(createSticker("sticker/love/love_00001.png"));
            group.addImageItem(createSticker("sticker/love/love_00002.png"));
            group.addImageItem(createSticker("sticker/love/love_00003.png"));
            group.addImageItem(createSticker("sticker/love/love_00004.png"));
            group.addImageItem(createSticker("sticker/love/love_00005.png"));
            group.addImageItem(createSticker("sticker/love/love_00006.png"));
            group.addImageItem(createSticker("sticker/love/love_00007.png"));
            group.addImageItem(createSticker("sticker/love/love_00008.png"));
            group.addImageItem(createSticker("sticker/love/love_00009.png"));
            group.addImageItem(createSticker("sticker/love/love_00010.png"));
            group.addImageItem(createSticker("sticker/love/love_00011.png"));
            group.addImageItem(createSticker("sticker/love/love_00012.png"));
            group.addImageItem(createSticker("sticker/love/love_00013.png"));

            groups.add(group);

            group = new SourceGroup();
            group.setDescription(context.getString(R.string.sticker_group_crown_name));

            // The crown group, group position 2, holds 17 items numbered 00001 to 00017 in order.
            group.addImageItem(createSticker("sticker/crown/crown_00001.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00002.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00003.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00004.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00005.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00006.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00007.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00008.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00009.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00010.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00011.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00012.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00013.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00014.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00015.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00016.png"));
            group.addImageItem(createSticker("sticker/crown/crown_00017.png"));

            groups.add(group);

            group = new SourceGroup();
            group.setDescription(context.getString(R.string.sticker_group_animal_name));

            // The animal group, group position 3, has 13 entries. Its file numbers run 00001 to
            // 00009 and then 00011 to 00014, so from the tenth item on, list position and file
            // number differ by two: position 9 holds animal_00011.png.
            group.addImageItem(createSticker("sticker/animal/animal_00001.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00002.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00003.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00004.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00005.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00006.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00007.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00008.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00009.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00011.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00012.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00013.png"));
            group.addImageItem(createSticker("sticker/animal/animal_00014.png"));

            groups.add(group);

            group = new SourceGroup();
            group.setDescription(context.getString(R.string.sticker_group_eyewear_name));

            // The eyewear group, group position 4, holds 12 items numbered 00001 to 00012.
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00001.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00002.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00003.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00004.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00005.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00006.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00007.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00008.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00009.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00010.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00011.png"));
            group.addImageItem(createSticker("sticker/eyewear/eyewear_00012.png"));

            groups.add(group);

            group = new SourceGroup();
            // The lovely-labelled group, group position 5, takes its 26 images from the blush
            // folder, so its label and its folder name differ here too.
            group.setDescription(context.getString(R.string.sticker_group_lovely_name));

            group.addImageItem(createSticker("sticker/blush/blush_00001.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00002.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00003.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00004.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00005.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00006.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00007.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00008.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00009.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00010.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00011.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00012.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00013.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00014.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00015.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00016.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00017.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00018.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00019.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00020.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00021.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00022.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00023.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00024.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00025.png"));
            group.addImageItem(createSticker("sticker/blush/blush_00026.png"));

            groups.add(group);

            group = new SourceGroup();
            group.setDescription(context.getString(R.string.sticker_group_ear_name));

            // The ear group, group position 6, holds 30 items numbered 00001 to 00030. It is the
            // largest group after emoji.
            group.addImageItem(createSticker("sticker/ear/ear_00001.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00002.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00003.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00004.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00005.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00006.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00007.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00008.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00009.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00010.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00011.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00012.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00013.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00014.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00015.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00016.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00017.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00018.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00019.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00020.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00021.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00022.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00023.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00024.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00025.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00026.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00027.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00028.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00029.png"));
            group.addImageItem(createSticker("sticker/ear/ear_00030.png"));

            // This is the last group appended. The outer list now holds seven groups carrying 164
            // stickers in all.
            groups.add(group);
        }
    }

    private ImageItem createSticker(String path) {
        ImageItem item = new ImageItem();
        item.setName("file:///android_asset/" + path);
        item.setPath(path);
        return item;
    }

    /**
     * Returns the shared list rather than a copy, so a change made by one caller is seen by every
     * later caller. Calling loadGroups while holding the lock works because Java monitors are
     * reentrant.
     */
    public List<SourceGroup> getGroups(Context context) {
        synchronized (this) {
            if (groups == null) {
                loadGroups(context);
            }
            return groups;
        }
    }

}
