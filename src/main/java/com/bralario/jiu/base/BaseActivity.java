package com.bralario.jiu.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.ParameterizedType;

/**
 * Inflates getLayout(), binds it into mBindView with the view-binding class named by VB, then calls
 * initData().
 */
public abstract class BaseActivity<VB> extends AppCompatActivity {
    protected VB mBindView;

    protected abstract int getLayout();

    protected abstract void initData();

    public BaseActivity<VB> getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(getLayout(), null);
        setContentView(root);
        mBindView = bind(this, root);
        initData();
    }

    /** Calls the static bind(View) of the binding class that owner's class gives as its type argument. */
    @SuppressWarnings("unchecked")
    static <VB> VB bind(Object owner, View root) {
        try {
            Class<?> type = (Class<?>) ((ParameterizedType) owner.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            return (VB) type.getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
