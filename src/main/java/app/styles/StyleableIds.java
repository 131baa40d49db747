package app.styles;

import com.alvoro.background.changer.remover.autobackground.changer.R;

/**
 * Attribute arrays of the app's own views.
 */
public final class StyleableIds {

    // TemplateView's one layout attribute: the native-ad layout it inflates
    public static final int[] templateViewAttrs = R.styleable.TemplateView;
}
