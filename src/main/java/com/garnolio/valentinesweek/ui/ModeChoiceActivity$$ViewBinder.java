/*
 * Binds the mode-choice screen's views for ButterKnife: bind finds the toolbar, root frame and
 * hamburger view in the source, writes them into the activity's fields and returns an unbinder.
 * That unbinder clears the same three fields once and then drops its own reference to the
 * activity, so a second unbind call throws.
 */
package com.garnolio.valentinesweek.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.garnolio.valentinesweek.R;

public class ModeChoiceActivity$$ViewBinder<T extends com.garnolio.valentinesweek.ui.ModeChoiceActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder,
      T target, Object source) {
    //noinspection ResourceType
    Unbinder unbinder = createUnbinder(target);
    // findRequiredView throws when the id is absent and names the field in its message; the
    // hamburger is stored as a plain View, so it needs no cast.
    View view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.root, "field 'root'");
    target.root = finder.castView(view, R.id.root, "field 'root'");
    view = finder.findRequiredView(source, R.id.content_hamburger, "field 'contentHamburger'");
    target.contentHamburger = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends com.garnolio.valentinesweek.ui.ModeChoiceActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.toolbar = null;
      target.root = null;
      target.contentHamburger = null;
    }
  }
}
