/*
 * Shows a fixed list of color themes in a vertical list and lets the user pick one. onCreateView
 * creates the adapter, and the adapter's constructor fills an in-memory list of themes. On each
 * bind, the adapter compares the row's id with the theme id stored by XRadioSettingManager to
 * decide whether to show the check mark, then draws either an artwork image or a two-color
 * gradient. A tap on a row calls setTheme, which saves the choice through XRadioSettingManager and
 * then rebinds every row so the check mark moves to the new selection.
 */
package com.dorvaza.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvaza.GlideImageLoader;
import com.dorvaza.XRadioSettingManager;
import com.dorvaza.models.ThemeModel;
import com.dorvaza.onlinemp3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the theme list view; the adapter reaches back into this fragment for its context and for
 * setTheme.
 */
public class FragmentTheme extends Fragment {

    RecyclerView recyclerView;
    /**
     * Stays null until onCreateView has run.
     */
    ThemeAdapter adapter;

    /**
     * Rebinds every row rather than one, because a new selection hides the mark on the old row and
     * shows it on the new one, and either can be anywhere in the list. The null check lets this be
     * called before the view exists.
     */
    public void notifyData() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_theme, container, false);
        recyclerView = view.findViewById(R.id.list);
        adapter = new ThemeAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * The save must come before notifyData, because each rebind reads the selected id back from
     * XRadioSettingManager rather than from this item.
     */
    public void setTheme(ThemeModel item) {
        XRadioSettingManager.saveThemes(getContext(), item, "https://panel.example/admin/");
        notifyData();
    }

    /**
     * Owns the theme data itself, so the list is the same on every creation and is not loaded from
     * anywhere.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

        List<ThemeModel> themes = new ArrayList<>();

        /**
         * Themes appear in the order they are added here. Ids are descending with gaps, and each
         * id is what the selection check compares against the stored theme id.
         */
        public ThemeAdapter() {
            themes.add(new ThemeModel(83, "Tema", "#842101", "#5e9905", 90));
            themes.add(new ThemeModel(82, "Tema", "#046766", "#cf0707", 0));
            themes.add(new ThemeModel(81, "Tema", "#0ce442", "#0e128b", 0));
            themes.add(new ThemeModel(80, "Tema", "#d91c1c", "#000000", 0));
            themes.add(new ThemeModel(79, "Tema", "#2a0396", "#037233", 0));
            themes.add(new ThemeModel(77, "Tema 1", "#000097", "#000097", 0));
            themes.add(new ThemeModel(76, "Tema 2", "#641e59", "#9d318d", 135));
            themes.add(new ThemeModel(75, "Tema 3", "#710038", "#710038", 0));
            themes.add(new ThemeModel(74, "Tema 4", "#272750", "#272750", 0));
            themes.add(new ThemeModel(73, "Tema 5", "#b7aa0d", "#535400", 180));
            themes.add(new ThemeModel(72, "Tema 6", "#532900", "#532900", 0));
            themes.add(new ThemeModel(71, "Tema 7", "#358310", "#358310", 0));
            themes.add(new ThemeModel(70, "Tema 8", "#003535", "#003535", 0));
            themes.add(new ThemeModel(69, "Tema 9", "#1a1a1a", "#1a1a1a", 0));
            themes.add(new ThemeModel(65, "Tema 10", "#e60073", "#e60073", 0));
            themes.add(new ThemeModel(64, "Tema 11", "#402f06", "#402f06", 0));
            themes.add(new ThemeModel(63, "Tema 12", "#408080", "#408080", 0));
            themes.add(new ThemeModel(59, "Tema 13", "#2d164e", "#2d164e", 0));
            themes.add(new ThemeModel(58, "Tema 14", "#ba011d", "#be011f", 0));
            themes.add(new ThemeModel(57, "Tema 15", "#152848", "#152848", 0));
            themes.add(new ThemeModel(56, "Tema 16", "#1f3c04", "#1f3c04", 0));
            themes.add(new ThemeModel(55, "Tema 17", "#7e8420", "#7e8420", 0));
            themes.add(new ThemeModel(54, "Tema 18", "#7300e6", "#7300e6", 0));
            themes.add(new ThemeModel(53, "Tema 19", "#c1a415", "#b42d2d", 0));
            themes.add(new ThemeModel(51, "Tema 20", "#000e99", "#000e99", 0));
            themes.add(new ThemeModel(49, "Tema 21", "#a21551", "#a91756", 0));
            themes.add(new ThemeModel(48, "Tema 22", "#0078af", "#0078af", 0));
            themes.add(new ThemeModel(47, "Tema 23", "#404d57", "#404d57", 0));
            themes.add(new ThemeModel(46, "Tema 24", "#1d2738", "#1d2738", 0));
            themes.add(new ThemeModel(45, "Tema 25", "#485e5b", "#485e5b", 0));
            themes.add(new ThemeModel(44, "Tema 26", "#8f1069", "#8f1069", 0));
            themes.add(new ThemeModel(43, "Tema 27", "#0d0c4b", "#d5cf1a", 0));
            themes.add(new ThemeModel(42, "Tema 28", "#910007", "#910007", 0));
            themes.add(new ThemeModel(41, "Tema 29", "#1f7672", "#1f7672", 0));
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            final ThemeModel item = themes.get(position);

            // The stored id is read on every bind, so no selection state is kept in the adapter.
            // For example, if the stored id is 76, only the row for "Tema 2" shows the check and
            // all others hide it.
            int id = XRadioSettingManager.getThemId(getContext());
            boolean isSelected = id == item.getId();
            viewHolder.mImgCheck.setVisibility(isSelected ? View.VISIBLE : View.GONE);

            viewHolder.mTvName.setText(item.getName());

            // A non-empty artwork address wins over the gradient; Glide shows default_image while
            // it loads.
            String url = item.getArtWork("https://panel.example/admin/");
            if (!TextUtils.isEmpty(url)) {
                GlideImageLoader.displayImage(getContext(), viewHolder.mImgBg, url, R.drawable.default_image);
            } else {

                // The gradient is cached on the model, so only the first bind of a theme parses
                // its colors and builds a drawable; later rebinds after a selection reuse it.
                GradientDrawable gradientDrawable = item.getGradientDrawable();

                if (gradientDrawable == null) {
                    gradientDrawable = XRadioSettingManager.getGradientDrawable(XRadioSettingManager.parseColor(item.getGradStartColor()), 0
                            , XRadioSettingManager.parseColor(item.getGradEndColor()), item.getOrientation());
                    item.setGradientDrawable(gradientDrawable);
                }

                viewHolder.mImgBg.setImageDrawable(gradientDrawable);
            }

            // findViewById returns null when the item layout has no card_view, in which case the
            // click goes on layout_root instead, so the layout must provide one of the two.
            if (viewHolder.mCardView != null) {
                viewHolder.mCardView.setOnClickListener(view -> onCardClick(item, view));
            } else {
                viewHolder.mLayoutRoot.setOnClickListener(view -> onRootClick(item, view));
            }

        }

        /**
         * Both click paths end in the same setTheme call, so the two layout variants behave alike.
         */
        private void onRootClick(ThemeModel item, View view) {
            setTheme(item);
        }

        private void onCardClick(ThemeModel item, View view) {
            setTheme(item);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.fragment_theme_item, viewGroup, false);
            return new ViewHolder(view);
        }

        /**
         * Looks each child view up once per holder, so binds only set values.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;
            public final ImageView mImgBg;
            public final TextView mTvName;
            public final RelativeLayout mLayoutRoot;
            public final CardView mCardView;
            public final ImageView mImgCheck;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                mImgBg = view.findViewById(R.id.img_theme);
                mTvName = view.findViewById(R.id.tv_name);
                mLayoutRoot = view.findViewById(R.id.layout_root);
                mCardView = view.findViewById(R.id.card_view);
                mImgCheck = view.findViewById(R.id.icon_check);
            }
        }
    }
}
