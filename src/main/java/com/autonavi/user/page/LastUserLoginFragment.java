/*
 * Login page that shows the last-login panel and hides the panel for other login methods.
 */
package com.autonavi.user.page;

public class LastUserLoginFragment extends UserLoginFragment {
    /** {@inheritDoc} */
    @Override
    protected boolean showOtherLoginPanel() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean showLastLoginPanel() {
        return true;
    }
}
