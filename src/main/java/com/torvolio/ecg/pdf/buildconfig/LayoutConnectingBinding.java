/*
 * Keeps the connecting tip's text in step with the bind type. setBindType, or setVariable with
 * BR.bindType, stores the value, marks the binding dirty and asks for a rebind. executeBindings
 * then clears the flag and picks the card-capture text for ECG_CARD or the plain connecting text
 * for anything else. The dirty flag is read and written only under the binding's lock, and
 * hasPendingBindings reports it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixlevia.baseapp.BR;
import com.torvolio.common.bean.BindType;
import com.torvolio.ecg.measure.R;

/**
 * Binding of the connecting tip (layout_connecting): a text naming the device being connected
 * and a retry button.
 */
public class LayoutConnectingBinding extends ViewDataBinding {
    /**
     * Maps each view id to its slot in the bindings array; the constructor reads slots 1 and 2
     * back.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.connecting_text, 1);
        VIEWS_WITH_IDS.put(R.id.retry_connect, 2);
    }

    public final TextView connectingText;
    public final View retryView;
    @Nullable
    protected BindType bindType;
    private boolean dirty = true;

    public LayoutConnectingBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings builds a 3-entry array, just large enough for the highest slot used here, 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, VIEWS_WITH_IDS));
    }

    private LayoutConnectingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0);
        connectingText = (TextView) bindings[1];
        retryView = (View) bindings[2];
        setRootTag(root);
        // Starts dirty, so the first pass sets the connecting text even before any bind type is
        // given.
        invalidateAll();
    }

    public void setBindType(@Nullable BindType bindType) {
        this.bindType = bindType;
        synchronized (this) {
            dirty = true;
        }
        notifyPropertyChanged(BR.bindType);
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        // A null bindType is not ECG_CARD, so it falls to the plain connecting string.
        connectingText.setText(bindType == BindType.ECG_CARD ? R.string.m_text_capture_card : R.string.connecting);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object value) {
        // Any other variable id is refused with false, which is how data binding signals an
        // unknown variable.
        if (variableId == BR.bindType) {
            setBindType((BindType) value);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
