/*
 * Builds, once per catalog, an ordered list of 65 IconSource entries for image filters. The first
 * entry means no filter, and each later entry pairs a group thumbnail with one filter asset and a
 * short code label. getFilters loads the list through loadFilters on its first call and returns
 * that same list on every call. Both methods lock on the catalog, so concurrent first calls still
 * produce a single list. Entries refer to assets by relative path, not by file URI.
 */
package com.bramerel.libcommon.res.catalog;

import android.content.Context;

import com.bramerel.libcommon.R;
import com.bramerel.libcommon.res.IconSource;

import java.util.ArrayList;
import java.util.List;

public class FilterCatalog {

    /**
     * Created at class initialization, so getInstance returns it without locking or checking for
     * null.
     */
    private static FilterCatalog instance = new FilterCatalog();

    public static FilterCatalog getInstance() {
        return instance;
    }

    private FilterCatalog() {}

    /**
     * Null until the first load. After that it holds 65 entries in the order they were added, with
     * position 0 the no-filter entry.
     */
    private List<IconSource> filters;

    /**
     * Idempotent: once the list exists, later calls return at once, whatever Context they pass.
     * The context only resolves the first entry's label, so that label keeps the locale in force at
     * first load.
     */
    public void loadFilters(Context context) {
        // The null check and the whole build sit under one lock, so two threads arriving together
        // cannot each start a list.
        synchronized (this) {
            if (filters != null) {
                return;
            }
            // The field is assigned before the first entry is built. If getString on the next line
            // threw, the field would stay an empty list and every later call would return early
            // with that empty list.
            filters = new ArrayList<>();
            // At position 0 the icon is the only asset and the path is null. This label is the
            // only one resolved from resources, so code that reads the path must allow for null
            // here.
            filters.add(createFilter("filter/ic_none.png", null, context.getString(R.string.filter_group_none_name)));

            // The natural group fills positions 1 to 6, and all six share natural.jpg as their
            // icon. The asset extension varies within the group: natural_3 is a .jpg while the
            // others are .png.
            filters.add(createFilter("filter/natural/icon/natural.jpg",
                    "filter/natural/natural_1.png", "M1"));
            filters.add(createFilter("filter/natural/icon/natural.jpg",
                    "filter/natural/natural_2.png", "M2"));
            filters.add(createFilter("filter/natural/icon/natural.jpg",
                    "filter/natural/natural_3.jpg", "M3"));
            filters.add(createFilter("filter/natural/icon/natural.jpg",
                    "filter/natural/sweet.png", "M4"));
            filters.add(createFilter("filter/natural/icon/natural.jpg",
                    "filter/natural/peach.png", "M5"));
            filters.add(createFilter("filter/natural/icon/natural.jpg",
                    "filter/natural/fandel.png", "M6"));

            // The summer group fills positions 7 to 12 with labels S1 to S6 under the shared
            // summer.jpg icon.
            filters.add(createFilter("filter/summer/icon/summer.jpg",
                    "filter/summer/summer_1.png", "S1"));
            filters.add(createFilter("filter/summer/icon/summer.jpg",
                    "filter/summer/summer_2.jpg", "S2"));
            filters.add(createFilter("filter/summer/icon/summer.jpg",
                    "filter/summer/summer_3.jpg", "S3"));
            filters.add(createFilter("filter/summer/icon/summer.jpg",
                    "filter/summer/summer_4.jpg", "S4"));
            filters.add(createFilter("filter/summer/icon/summer.jpg",
                    "filter/summer/summer_5.png", "S5"));
            filters.add(createFilter("filter/summer/icon/summer.jpg",
                    "filter/summer/summer_6.png", "S6"));

            // The food group has only five entries, so it fills positions 13 to 17.
            filters.add(createFilter("filter/food/icon/food.jpg",
                    "filter/food/food_1.png", "F1"));
            filters.add(createFilter("filter/food/icon/food.jpg",
                    "filter/food/food_2.png", "F2"));
            filters.add(createFilter("filter/food/icon/food.jpg",
                    "filter/food/food_3.png", "F3"));
            filters.add(createFilter("filter/food/icon/food.jpg",
                    "filter/food/food_4.png", "F4"));
            filters.add(createFilter("filter/food/icon/food.jpg",
                    "filter/food/food_5.png", "F5"));

            // The film group fills positions 18 to 23. Its labels use the letter V rather than the
            // folder's initial, so a label prefix cannot be derived from the folder name.
            filters.add(createFilter("filter/film/icon/film.jpg",
                    "filter/film/film_1.png", "V1"));
            filters.add(createFilter("filter/film/icon/film.jpg",
                    "filter/film/film_2.png", "V2"));
            filters.add(createFilter("filter/film/icon/film.jpg",
                    "filter/film/film_3.png", "V3"));
            filters.add(createFilter("filter/film/icon/film.jpg",
                    "filter/film/film_4.png", "V4"));
            filters.add(createFilter("filter/film/icon/film.jpg",
                    "filter/film/film_5.png", "V5"));
            filters.add(createFilter("filter/film/icon/film.jpg",
                    "filter/film/film_6.png", "V6"));

            // The classic group is the largest, with 15 entries at positions 24 to 38, labelled C1
            // to C15.
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/abao.png", "C1"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/elegant.png", "C2"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/floral.png", "C3"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/iris.png", "C4"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/juicy.png", "C5"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/mystical.png", "C6"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/pomelo.png", "C7"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/rococo.png", "C8"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/snowy.png", "C9"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/classic/summer.png", "C10"));
            // C11 to C15 keep the classic icon and C labels, but their assets lie in the texture
            // folder. An entry's asset folder therefore does not always match its icon's folder.
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/texture/texture_1.png", "C11"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/texture/texture_2.png", "C12"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/texture/texture_3.png", "C13"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/texture/texture_4.png", "C14"));
            filters.add(createFilter("filter/classic/icon/classic.jpg",
                    "filter/texture/texture_5.jpg", "C15"));

            // The journey group fills positions 39 to 46 with eight entries.
            filters.add(createFilter("filter/journey/icon/journey.jpg",
                    "filter/journey/journey_1.png", "J1"));
            filters.add(createFilter("filter/journey/icon/journey.jpg",
                    "filter/journey/journey_2.png", "J2"));
            filters.add(createFilter("filter/journey/icon/journey.jpg",
                    "filter/journey/journey_3.png", "J3"));
            filters.add(createFilter("filter/journey/icon/journey.jpg",
                    "filter/journey/journey_4.png", "J4"));
            filters.add(createFilter("filter/journey/icon/journey.jpg",
                    "filter/journey/journey_5.png", "J5"));
            filters.add(createFilter("filter/journey/icon/journey.jpg",
                    "filter/journey/journey_6.png", "J6"));
            filters.add(createFilter("filter/journey/icon/journey.jpg",
                    "filter/journey/journey_7.png", "J7"));
            filters.add(createFilter("filter/journey/icon/journey.jpg",
                    "filter/journey/journey_8.png", "J8"));

            // The school group uses the letter H for its labels and fills positions 47 to 53.
            filters.add(createFilter("filter/school/icon/school.jpg",
                    "filter/school/school_1.png", "H1"));
            filters.add(createFilter("filter/school/icon/school.jpg",
                    "filter/school/school_2.png", "H2"));
            filters.add(createFilter("filter/school/icon/school.jpg",
                    "filter/school/school_3.png", "H3"));
            filters.add(createFilter("filter/school/icon/school.jpg",
                    "filter/school/school_4.png", "H4"));
            filters.add(createFilter("filter/school/icon/school.jpg",
                    "filter/school/school_5.png", "H5"));
            filters.add(createFilter("filter/school/icon/school.jpg",
                    "filter/school/school_6.png", "H6"));
            filters.add(createFilter("filter/school/icon/school.jpg",
                    "filter/school/school_7.png", "H7"));

            // The park group fills positions 54 to 60, labelled P1 to P7.
            filters.add(createFilter("filter/park/icon/park.jpg",
                    "filter/park/park_1.png", "P1"));
            filters.add(createFilter("filter/park/icon/park.jpg",
                    "filter/park/park_2.png", "P2"));
            filters.add(createFilter("filter/park/icon/park.jpg",
                    "filter/park/park_3.png", "P3"));
            filters.add(createFilter("filter/park/icon/park.jpg",
                    "filter/park/park_4.png", "P4"));
            filters.add(createFilter("filter/park/icon/park.jpg",
                    "filter/park/park_5.png", "P5"));
            filters.add(createFilter("filter/park/icon/park.jpg",
                    "filter/park/park_6.png", "P6"));
            filters.add(createFilter("filter/park/icon/park.jpg",
                    "filter/park/park_7.png", "P7"));

            // The neon group is the last, at positions 61 to 64. N4 points at charm.png instead of
            // a numbered neon file.
            filters.add(createFilter("filter/neon/icon/neon.jpg",
                    "filter/neon/neon_1.png", "N1"));
            filters.add(createFilter("filter/neon/icon/neon.jpg",
                    "filter/neon/neon_2.png", "N2"));
            filters.add(createFilter("filter/neon/icon/neon.jpg",
                    "filter/neon/neon_3.png", "N3"));
            filters.add(createFilter("filter/neon/icon/neon.jpg",
                    "filter/neon/charm.png", "N4"));
        }
    }

    /**
     * Maps the arguments onto IconSource fields: the thumbnail goes into name, the filter asset
     * into path and the label into description. For example, M1 stores
     * filter/natural/icon/natural.jpg as its name and filter/natural/natural_1.png as its path.
     */
    private IconSource createFilter(String icon, String path, String name) {
        IconSource item = new IconSource();
        item.setName(icon);
        item.setPath(path);
        item.setDescription(name);
        return item;
    }

    /**
     * Returns the shared list itself rather than a copy, so a change made by one caller is seen by
     * every later caller. Calling loadFilters while holding the lock works because Java monitors
     * are reentrant.
     */
    public List<IconSource> getFilters(Context context) {
        synchronized (this) {
            if (filters == null) {
                loadFilters(context);
            }
            return filters;
        }
    }

}
