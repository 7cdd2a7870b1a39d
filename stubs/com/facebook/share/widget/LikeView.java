/*
 * Stand-in for the Facebook SDK's LikeView: a Like button for one object, kept as a plain view.
 */
package com.facebook.share.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Only stores its settings and shows nothing, unlike the SDK's working Like button.
 */
public class LikeView extends FrameLayout {

    public enum Style { STANDARD }

    public enum AuxiliaryViewPosition { INLINE }

    public enum ObjectType { PAGE }

    public String objectId;
    public ObjectType objectType;
    public Style style;
    public AuxiliaryViewPosition auxiliaryViewPosition;

    public LikeView(Context context) {
        super(context);
    }

    public void setLikeViewStyle(Style style) {
        this.style = style;
    }

    public void setAuxiliaryViewPosition(AuxiliaryViewPosition position) {
        this.auxiliaryViewPosition = position;
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
        this.objectType = objectType;
    }
}
