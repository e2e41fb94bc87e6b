// Stand-in for the guillotine menu library (not served for this build): the toolbar's hamburger
// shows the menu, the menu's hamburger and close() hide it, without the animation.
package com.yalantis.guillotine.animation;

import android.view.View;

public class GuillotineAnimation {

    private final View guillotineView;

    private GuillotineAnimation(GuillotineBuilder builder) {
        guillotineView = builder.guillotineView;
        builder.openingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        builder.closingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        if (builder.isClosedOnStart) close();
    }

    public void open() {
        guillotineView.setVisibility(View.VISIBLE);
    }

    public void close() {
        guillotineView.setVisibility(View.GONE);
    }

    public static class GuillotineBuilder {
        private final View guillotineView;
        private final View closingView;
        private final View openingView;
        private boolean isClosedOnStart;

        public GuillotineBuilder(View guillotineView, View closingView, View openingView) {
            this.guillotineView = guillotineView;
            this.closingView = closingView;
            this.openingView = openingView;
        }

        /**
         * The delay and the action bar view are ignored because no animation plays. The real
         * library uses them for the menu's swinging animation.
         */
        public GuillotineBuilder setStartDelay(long startDelay) {
            return this;
        }

        public GuillotineBuilder setActionBarViewForAnimation(View actionBarView) {
            return this;
        }

        public GuillotineBuilder setClosedOnStart(boolean isClosedOnStart) {
            this.isClosedOnStart = isClosedOnStart;
            return this;
        }

        public GuillotineAnimation build() {
            return new GuillotineAnimation(this);
        }
    }
}
