/*
 * Builds and hands out one shared catalog of background choices: eight TiledImageGroup objects,
 * each filled with TiledImage entries made through TiledImage.Builder. The single instance is
 * created when the class initializes, and the catalog is filled on the first call to loadGroups or
 * getGroups. Both methods lock on that instance, so concurrent first callers build it only once.
 * Group descriptions come from string resources of the Context passed on that first call, while
 * names, paths and codes are fixed strings. Later calls return the same list object without
 * rebuilding it.
 */
package com.bramerel.libcommon.res.catalog;

import android.content.Context;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.res.TiledImage;
import com.bramerel.libcommon.res.TiledImageGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no state besides the lazily filled list, and every caller reaches the same object through
 * getInstance.
 */
public class BackgroundGroupProvider {
    /**
     * Assigned only by the static block below, so getInstance returns this one object once the
     * class is initialized.
     */
    private static BackgroundGroupProvider instance;
    static {
        // The JVM runs class initialization once and makes its result visible to all threads, so
        // creating the instance needs no lock here.
        instance = new BackgroundGroupProvider();
    }

    /**
     * Only returns the shared object and loads nothing; callers still go through loadGroups or
     * getGroups with a Context before any group exists.
     */
    public static BackgroundGroupProvider getInstance(){
        return instance;
    }

    /**
     * Null until the first load, then the same ArrayList for the object's lifetime; both the check
     * and the write happen under this instance's monitor.
     */
    private List<TiledImageGroup> groups;
    /**
     * Private so that the static instance is the only one and all catalog state lives in it.
     */
    private BackgroundGroupProvider(){}
    /**
     * Can be called ahead of getGroups to build the catalog early. A second call, even with a
     * different Context, returns at once and keeps the descriptions resolved from the first
     * Context.
     */
    public void loadGroups(Context context){
        // Locks the same monitor as getGroups, so a thread asking for the list while another
        // thread is building it waits until all eight groups have been added.
        synchronized (this) {
            // This check makes repeated calls cheap and keeps the list from being filled twice
            // with duplicate groups.
            if(groups!=null){
                return;
            }

            // The field becomes non-null before any entry is built, and the groups are only added
            // at the end. If a getString call below throws, later calls see a non-null, empty list
            // and return it instead of loading again.
            groups = new ArrayList<TiledImageGroup>();

            // These entries have no name, primary path or description, only the value passed to
            // withColor and a code.
            TiledImageGroup group1 = new TiledImageGroup();
            // The Context is used only for these getString lookups, so each group's description
            // follows the resources of the Context seen on the first load, such as its locale.
            group1.setDescription(context.getString(R.string.bg_group_color_name));
            group1.setName("file:///android_asset/bg/purecolor/purecolor_group_icon.jpg");
            // Codes run C1 to C35 in the order the entries are added, so a code's number is the
            // entry's 1-based position in this group: the twelfth entry added is C12.
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffffffff).withSecondaryPath("C1").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffcccccc).withSecondaryPath("C2").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffaaaaaa).withSecondaryPath("C3").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff777777).withSecondaryPath("C4").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff4a4a48).withSecondaryPath("C5").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff000000).withSecondaryPath("C6").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffdbc2f5).withSecondaryPath("C7").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffefc0f5).withSecondaryPath("C8").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffce68d2).withSecondaryPath("C9").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff853b89).withSecondaryPath("C10").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff9c92c8).withSecondaryPath("C11").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff9b61e9).withSecondaryPath("C12").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff6732ac).withSecondaryPath("C13").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff6a5aa2).withSecondaryPath("C14").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff554423).withSecondaryPath("C15").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff775545).withSecondaryPath("C16").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff663536).withSecondaryPath("C17").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffaa6d6f).withSecondaryPath("C18").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xfff0ee67).withSecondaryPath("C19").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xfff0da67).withSecondaryPath("C20").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffffc601).withSecondaryPath("C21").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffffaa12).withSecondaryPath("C22").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xfff58812).withSecondaryPath("C23").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xfff67057).withSecondaryPath("C24").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffef5366).withSecondaryPath("C25").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffed6ca6).withSecondaryPath("C26").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffe76c7f).withSecondaryPath("C27").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffff0256).withSecondaryPath("C28").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xffbdda47).withSecondaryPath("C29").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff75a256).withSecondaryPath("C30").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff5ec396).withSecondaryPath("C31").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff3ae26a).withSecondaryPath("C32").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff90d7e8).withSecondaryPath("C33").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff117bff).withSecondaryPath("C34").build());
            group1.addTiledImage(new TiledImage.Builder().withColor(0xff2c5da6).withSecondaryPath("C35").build());

            // From here on, each entry sets three strings: a name that is an asset URI, a primary
            // path relative to the assets root, and a code made of one letter and a 1-based index.
            TiledImageGroup group2 = new TiledImageGroup();
            group2.setDescription(context.getString(R.string.bg_group_flower_name));
            group2.setName("file:///android_asset/bg/flower/flower_group_icon.jpg");
            // In this group the primary path keeps the icon/ folder, so the name and the primary
            // path point at the same file. The later image groups drop icon/ from the primary
            // path.
            group2.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/flower/icon/flower1.png").withPrimaryPath("bg/flower/icon/flower1.png").withSecondaryPath("F1").build());
            group2.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/flower/icon/flower2.png").withPrimaryPath("bg/flower/icon/flower2.png").withSecondaryPath("F2").build());
            group2.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/flower/icon/flower3.png").withPrimaryPath("bg/flower/icon/flower3.png").withSecondaryPath("F3").build());
            // Entries 4 to 6 end in .jpg while 1 to 3 end in .png, so each extension is written
            // per file and cannot be derived from the index.
            group2.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/flower/icon/flower4.jpg").withPrimaryPath("bg/flower/icon/flower4.jpg").withSecondaryPath("F4").build());
            group2.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/flower/icon/flower5.jpg").withPrimaryPath("bg/flower/icon/flower5.jpg").withSecondaryPath("F5").build());
            group2.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/flower/icon/flower6.jpg").withPrimaryPath("bg/flower/icon/flower6.jpg").withSecondaryPath("F6").build());

            // Its codes A1 to A13 overlap group8's A1 to A10. A code alone therefore does not pick
            // out one entry across groups, and the group is needed as well.
            TiledImageGroup group3 = new TiledImageGroup();
            group3.setDescription(context.getString(R.string.bg_group_art_name));
            group3.setName("file:///android_asset/bg/fork/fork_group_icon.jpg");
            // The name points at bg/fork/icon/forkN.png, while the primary path drops icon/ and
            // gives bg/fork/forkN.png, for N from 1 to 13.
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork1.png").withPrimaryPath("bg/fork/fork1.png").withSecondaryPath("A1").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork2.png").withPrimaryPath("bg/fork/fork2.png").withSecondaryPath("A2").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork3.png").withPrimaryPath("bg/fork/fork3.png").withSecondaryPath("A3").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork4.png").withPrimaryPath("bg/fork/fork4.png").withSecondaryPath("A4").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork5.png").withPrimaryPath("bg/fork/fork5.png").withSecondaryPath("A5").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork6.png").withPrimaryPath("bg/fork/fork6.png").withSecondaryPath("A6").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork7.png").withPrimaryPath("bg/fork/fork7.png").withSecondaryPath("A7").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork8.png").withPrimaryPath("bg/fork/fork8.png").withSecondaryPath("A8").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork9.png").withPrimaryPath("bg/fork/fork9.png").withSecondaryPath("A9").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork10.png").withPrimaryPath("bg/fork/fork10.png").withSecondaryPath("A10").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork11.png").withPrimaryPath("bg/fork/fork11.png").withSecondaryPath("A11").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork12.png").withPrimaryPath("bg/fork/fork12.png").withSecondaryPath("A12").build());
            group3.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/fork/icon/fork13.png").withPrimaryPath("bg/fork/fork13.png").withSecondaryPath("A13").build());

            // Fourteen entries, G1 to G14, follow the same layout as the group above: the icon/
            // folder appears in the name only.
            TiledImageGroup group4 = new TiledImageGroup();
            group4.setDescription(context.getString(R.string.bg_group_geometry_name));
            group4.setName("file:///android_asset/bg/geometry/geometry_group_icon.jpg");
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry1.png").withPrimaryPath("bg/geometry/geometry1.png").withSecondaryPath("G1").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry2.png").withPrimaryPath("bg/geometry/geometry2.png").withSecondaryPath("G2").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry3.png").withPrimaryPath("bg/geometry/geometry3.png").withSecondaryPath("G3").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry4.png").withPrimaryPath("bg/geometry/geometry4.png").withSecondaryPath("G4").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry5.png").withPrimaryPath("bg/geometry/geometry5.png").withSecondaryPath("G5").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry6.png").withPrimaryPath("bg/geometry/geometry6.png").withSecondaryPath("G6").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry7.png").withPrimaryPath("bg/geometry/geometry7.png").withSecondaryPath("G7").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry8.png").withPrimaryPath("bg/geometry/geometry8.png").withSecondaryPath("G8").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry9.png").withPrimaryPath("bg/geometry/geometry9.png").withSecondaryPath("G9").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry10.png").withPrimaryPath("bg/geometry/geometry10.png").withSecondaryPath("G10").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry11.png").withPrimaryPath("bg/geometry/geometry11.png").withSecondaryPath("G11").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry12.png").withPrimaryPath("bg/geometry/geometry12.png").withSecondaryPath("G12").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry13.png").withPrimaryPath("bg/geometry/geometry13.png").withSecondaryPath("G13").build());
            group4.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/geometry/icon/geometry14.png").withPrimaryPath("bg/geometry/geometry14.png").withSecondaryPath("G14").build());

            // Its codes S1 to S10 also appear in group6, so the letter S is shared by two groups.
            TiledImageGroup group5 = new TiledImageGroup();
            group5.setDescription(context.getString(R.string.bg_group_style_name));
            group5.setName("file:///android_asset/bg/point/point_group_icon.jpg");
            // Point entries are all .png, with primary paths bg/point/pointN.png for N from 1 to
            // 10.
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point1.png").withPrimaryPath("bg/point/point1.png").withSecondaryPath("S1").build());
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point2.png").withPrimaryPath("bg/point/point2.png").withSecondaryPath("S2").build());
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point3.png").withPrimaryPath("bg/point/point3.png").withSecondaryPath("S3").build());
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point4.png").withPrimaryPath("bg/point/point4.png").withSecondaryPath("S4").build());
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point5.png").withPrimaryPath("bg/point/point5.png").withSecondaryPath("S5").build());
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point6.png").withPrimaryPath("bg/point/point6.png").withSecondaryPath("S6").build());
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point7.png").withPrimaryPath("bg/point/point7.png").withSecondaryPath("S7").build());
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point8.png").withPrimaryPath("bg/point/point8.png").withSecondaryPath("S8").build());
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point9.png").withPrimaryPath("bg/point/point9.png").withSecondaryPath("S9").build());
            group5.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/point/icon/point10.png").withPrimaryPath("bg/point/point10.png").withSecondaryPath("S10").build());

            // This group runs on to S12, so only S11 and S12 are unique to it; S1 to S10 repeat
            // group5's codes.
            TiledImageGroup group6 = new TiledImageGroup();
            group6.setDescription(context.getString(R.string.bg_group_simple_name));
            group6.setName("file:///android_asset/bg/simple/simple_group_icon.jpg");
            // All twelve entries are .jpg, and each name and primary path differ only by the icon/
            // folder.
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple1.jpg").withPrimaryPath("bg/simple/simple1.jpg").withSecondaryPath("S1").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple2.jpg").withPrimaryPath("bg/simple/simple2.jpg").withSecondaryPath("S2").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple3.jpg").withPrimaryPath("bg/simple/simple3.jpg").withSecondaryPath("S3").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple4.jpg").withPrimaryPath("bg/simple/simple4.jpg").withSecondaryPath("S4").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple5.jpg").withPrimaryPath("bg/simple/simple5.jpg").withSecondaryPath("S5").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple6.jpg").withPrimaryPath("bg/simple/simple6.jpg").withSecondaryPath("S6").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple7.jpg").withPrimaryPath("bg/simple/simple7.jpg").withSecondaryPath("S7").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple8.jpg").withPrimaryPath("bg/simple/simple8.jpg").withSecondaryPath("S8").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple9.jpg").withPrimaryPath("bg/simple/simple9.jpg").withSecondaryPath("S9").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple10.jpg").withPrimaryPath("bg/simple/simple10.jpg").withSecondaryPath("S10").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple11.jpg").withPrimaryPath("bg/simple/simple11.jpg").withSecondaryPath("S11").build());
            group6.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/simple/icon/simple12.jpg").withPrimaryPath("bg/simple/simple12.jpg").withSecondaryPath("S12").build());

            // Twelve entries, N1 to N12, whose asset files come from the bg/texture folder.
            TiledImageGroup group7 = new TiledImageGroup();
            group7.setDescription(context.getString(R.string.bg_group_nature_name));
            group7.setName("file:///android_asset/bg/texture/texture_group_icon.jpg");
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture1.jpg").withPrimaryPath("bg/texture/texture1.jpg").withSecondaryPath("N1").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture2.jpg").withPrimaryPath("bg/texture/texture2.jpg").withSecondaryPath("N2").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture3.jpg").withPrimaryPath("bg/texture/texture3.jpg").withSecondaryPath("N3").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture4.jpg").withPrimaryPath("bg/texture/texture4.jpg").withSecondaryPath("N4").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture5.jpg").withPrimaryPath("bg/texture/texture5.jpg").withSecondaryPath("N5").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture6.jpg").withPrimaryPath("bg/texture/texture6.jpg").withSecondaryPath("N6").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture7.jpg").withPrimaryPath("bg/texture/texture7.jpg").withSecondaryPath("N7").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture8.jpg").withPrimaryPath("bg/texture/texture8.jpg").withSecondaryPath("N8").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture9.jpg").withPrimaryPath("bg/texture/texture9.jpg").withSecondaryPath("N9").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture10.jpg").withPrimaryPath("bg/texture/texture10.jpg").withSecondaryPath("N10").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture11.jpg").withPrimaryPath("bg/texture/texture11.jpg").withSecondaryPath("N11").build());
            group7.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/texture/icon/texture12.jpg").withPrimaryPath("bg/texture/texture12.jpg").withSecondaryPath("N12").build());

            // File names here end in upper-case .JPG. Asset lookups match names by exact case, so
            // these strings must keep that spelling.
            TiledImageGroup group8 = new TiledImageGroup();
            group8.setDescription(context.getString(R.string.bg_group_creative_name));
            group8.setName("file:///android_asset/bg/creative/creative_group_icon.jpg");
            // File numbering uses an underscore, creative_1, unlike the other groups. The codes A1
            // to A10 are the same strings used by group3.
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_1.JPG").withPrimaryPath("bg/creative/creative_1.JPG").withSecondaryPath("A1").build());
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_2.JPG").withPrimaryPath("bg/creative/creative_2.JPG").withSecondaryPath("A2").build());
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_3.JPG").withPrimaryPath("bg/creative/creative_3.JPG").withSecondaryPath("A3").build());
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_4.JPG").withPrimaryPath("bg/creative/creative_4.JPG").withSecondaryPath("A4").build());
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_5.JPG").withPrimaryPath("bg/creative/creative_5.JPG").withSecondaryPath("A5").build());
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_6.JPG").withPrimaryPath("bg/creative/creative_6.JPG").withSecondaryPath("A6").build());
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_7.JPG").withPrimaryPath("bg/creative/creative_7.JPG").withSecondaryPath("A7").build());
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_8.JPG").withPrimaryPath("bg/creative/creative_8.JPG").withSecondaryPath("A8").build());
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_9.JPG").withPrimaryPath("bg/creative/creative_9.JPG").withSecondaryPath("A9").build());
            group8.addTiledImage(new TiledImage.Builder().withName("file:///android_asset/bg/creative/icon/creative_10.JPG").withPrimaryPath("bg/creative/creative_10.JPG").withSecondaryPath("A10").build());

            // The add order, not the variable numbering, sets each group's index in the returned
            // list: colors are index 0, group8 index 1, group7 index 2, group5 index 3, group2
            // index 4, group3 index 5, group4 index 6 and group6 index 7.
            groups.add(group1);
            groups.add(group8);
            groups.add(group7);
            groups.add(group5);
            groups.add(group2);
            groups.add(group3);
            groups.add(group4);
            groups.add(group6);
        }
    }

    /**
     * Lazy entry point that builds the catalog on first use and returns the internal list itself,
     * not a copy. Changes a caller makes to it are seen by every later caller.
     */
    public List<TiledImageGroup> getGroups(Context context){
        // Taking the monitor here and then calling loadGroups, which locks the same object again,
        // works because Java monitors are reentrant for the thread that owns them.
        synchronized (this) {
            // Before the first load the Context must be non-null, since loadGroups calls getString
            // on it. After that this test is false and the argument is ignored.
            if(groups==null){
                loadGroups(context);
            }
            // The list is returned while the lock is held, but anything the caller does with it
            // afterwards runs without the lock.
            return groups;
        }
    }
}
