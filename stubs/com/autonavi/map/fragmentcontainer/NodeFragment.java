// Stand-in for the host app's page: a support Fragment that HostActivity shows in its container.
package com.autonavi.map.fragmentcontainer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.common.Page;
import com.autonavi.map.core.MapContainer;

public class NodeFragment extends Fragment implements Page {

    public enum ResultType {
        OK, CANCEL
    }

    /** What the host does after a back press: TYPE_IGNORE = the page handled it. */
    public enum ON_BACK_TYPE {
        TYPE_NORMAL, TYPE_IGNORE
    }

    private static final MapContainer mapContainer = new MapContainer();

    NodeFragmentBundle arguments = new NodeFragmentBundle();
    /** The page that started this one for a result, and its request code. */
    NodeFragment resultTarget;
    int requestCode;
    ResultType resultType = ResultType.CANCEL;
    NodeFragmentBundle resultData;
    /** The task this page belongs to, and whether it opened it. */
    HostActivity.Task task;
    boolean taskRoot;
    /** What the host's container shows for this page. */
    View displayView;
    boolean covered;

    public NodeFragmentBundle getNodeFragmentArguments() {
        return arguments;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HostActivity.get().onPageViewCreated(this, view);
    }

    public void startFragment(Class<? extends NodeFragment> page, NodeFragmentBundle args) {
        HostActivity.get().startPage(null, page, args, -1, null);
    }

    public void startFragmentForResult(Class<? extends NodeFragment> page, int requestCode) {
        startFragmentForResult(page, null, requestCode);
    }

    public void startFragmentForResult(Class<? extends NodeFragment> page, NodeFragmentBundle args,
            int requestCode) {
        HostActivity.get().startPage(this, page, args, requestCode, null);
    }

    public void setResult(ResultType resultType) {
        setResult(resultType, null);
    }

    public void setResult(ResultType resultType, NodeFragmentBundle data) {
        this.resultType = resultType;
        this.resultData = data;
    }

    /** Closes this page; a page started for a result hands it to its starter. */
    public void finishFragment() {
        HostActivity.get().finishPage(this, true);
    }

    /** Closes this page and the pages below it, steps in all. */
    public void finishFragmentByStep(int steps) {
        HostActivity.get().finishPages(this, steps);
    }

    public void onFragmentResult(Class<? extends NodeFragment> page, int requestCode,
            ResultType resultType, NodeFragmentBundle data) {
    }

    /** A key press offered to the top page first; true = handled. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public ON_BACK_TYPE onBackPressed() {
        return ON_BACK_TYPE.TYPE_NORMAL;
    }

    public MapContainer getMapContainer() {
        return mapContainer;
    }
}
