/*
 * Describes one action-bar tab that, when selected, swaps a given fragment into a container of a
 * FragmentActivity. create takes the ActionBar. The with* methods set the container id, the custom
 * tab layout, the activity, an optional existing tab and the fragment, each returning this for
 * chaining. build then creates or reuses the tab, registers this object as its listener, applies
 * the layout and adds it to the bar. withContext and withFragment must have been called before the
 * tab is first selected.
 */
package io.pribevex.stthomas.ui;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class FragmentTab implements ActionBar.TabListener {
    
    private ActionBar actionBar_;
    private ActionBar.Tab tab_;
    private FragmentActivity context_;
    private int targetComponent_;
    private int layout_;
    private Fragment fragment_;
    
    public static FragmentTab create(ActionBar bar) {
        return new FragmentTab(bar);
    }
    
    private FragmentTab(ActionBar bar) {
        actionBar_ = bar;
    }
    
    public FragmentTab withTargetComponent(int component) {
        targetComponent_ = component;
        return this;
    }

    public FragmentTab withLayout(int layout) {
        layout_ = layout;
        return this;
    }

    public FragmentTab withContext(FragmentActivity context) {
        context_ = context;
        return this;
    }

    public FragmentTab withTab(ActionBar.Tab tab) {
        tab_ = tab;
        return this;
    }

    public FragmentTab withFragment(Fragment fragment) {
        fragment_ = fragment;
        return this;
    }
 
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // The framework transaction passed to this callback is not used; the swap goes through the
        // activity's support fragment manager instead.
        android.support.v4.app.FragmentManager fm = context_.getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();            
        // Replace removes whatever fragment is in the container, and the same fragment instance is
        // shown on each selection.
        ft.replace(targetComponent_, fragment_, null);                
        ft.commit();
    }

    /**
     * Unselecting does nothing; the fragment stays until another tab's selection replaces it.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }
    
    public ActionBar.Tab build() {
        // A tab given through withTab is used; otherwise a new one is made from the bar.
        tab_ = (tab_ == null) ? actionBar_.newTab() : tab_;
        tab_.setTabListener(this);
        tab_.setCustomView(layout_);
        actionBar_.addTab(tab_);
        return tab_;
    }
}
