package com.zalvadex.magicstick.view.recycler;

import android.view.View;

/**
 * ItemDecoration built under other names: suspension is the pinned group header, and the
 * OnItemActionListener gets the header's taps through an ItemClickListener.
 */
public class DividerConfig extends ItemDecoration {

    DividerConfig(ItemDecoration.Builder builder) {
        super(builder);
    }

    public static class Builder {
        private final ItemDecoration.Builder builder;

        /**
         * @param headerType the item type of the group header rows
         */
        public Builder(int headerType) {
            builder = new ItemDecoration.Builder(headerType);
        }

        public Builder setDivider(int drawableRes) {
            builder.setDivider(drawableRes);
            return this;
        }

        public Builder setSuspensionEnabled(boolean enabled) {
            builder.setStickyHeaderEnabled(enabled);
            return this;
        }

        public Builder setClickableViewIds(int... ids) {
            builder.setClickableIds(ids);
            return this;
        }

        public Builder setOnItemActionListener(final OnItemActionListener listener) {
            builder.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onChildClick(View view, int id, int position) {
                    listener.onItemClick(view, id, position);
                }

                @Override
                public void onItemClick(View view, int id, int position) {
                    listener.onItemClick(view, id, position);
                }

                @Override
                public void onItemLongClick(View view, int id, int position) {
                    listener.onItemLongClick(view, id, position);
                }
            });
            return this;
        }

        public DividerConfig build() {
            return new DividerConfig(builder);
        }
    }
}
