/*
 * Builds the form for one kind of server and saves it on commit. The remote flag travels in the
 * fragment arguments, so it survives recreation, and it picks both the layout and the fields that
 * are read. A blank address stops the save with a prompt. Otherwise the address goes to the
 * serverInfo store, and the name, kind and update URL go to serverConfig, all through SPUtils.
 */
package com.evvator.webview.pad.activity.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvator.webview.pad.R;
import com.evvator.webview.pad.constant.SPConstant;
import com.evvator.webview.pad.utils.SPUtils;
import com.evvator.webview.pad.utils.ToastUtil;

/**
 * One server tab. A remote server is given as a full URL with an update URL; a local server as IP
 * and port, saved as http://IP:PORT/.
 */
public class ServerFragment extends Fragment {

    private static final String ARG_REMOTE = "remote";

    /**
     * Use this rather than the constructor, since onCreateView calls requireArguments, which
     * throws when no bundle was set.
     */
    public static ServerFragment newInstance(boolean remote) {
        ServerFragment fragment = new ServerFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_REMOTE, remote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final boolean remote = requireArguments().getBoolean(ARG_REMOTE);
        final View root = inflater.inflate(remote ? R.layout.fragment_server_list : R.layout.fragment_server_local, container, false);
        root.findViewById(R.id.commit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = text(root, R.id.server_name);
                String address;
                // Stays empty for a local server, so saving a local server writes "" over any
                // stored update URL.
                String updateUrl = "";
                if (remote) {
                    address = text(root, R.id.address);
                    updateUrl = text(root, R.id.update_url);
                } else {
                    String ip = text(root, R.id.server_ip);
                    address = "".equals(ip) ? "" : "http://" + ip + ":" + text(root, R.id.server_port) + "/";
                }
                if ("".equals(address)) {
                    ToastUtil.showToastShort(getString(R.string.select_server));
                    return;
                }
                SPUtils.putString(requireContext(), SPConstant.serverInfo, SPConstant.serverAddress, address);
                SPUtils.putString(requireContext(), SPConstant.serverConfig, SPConstant.serverName, name);
                // The kind is stored as the text "true" or "false".
                SPUtils.putString(requireContext(), SPConstant.serverConfig, SPConstant.isRemoteServer, String.valueOf(remote));
                SPUtils.putString(requireContext(), SPConstant.serverConfig, SPConstant.updateUrl, updateUrl);
                ToastUtil.showToastShort(getString(R.string.save_success));
            }
        });
        return root;
    }

    private static String text(View root, int id) {
        // The value is trimmed, so a field holding only spaces counts as empty.
        return ((EditText) root.findViewById(id)).getText().toString().trim();
    }
}
