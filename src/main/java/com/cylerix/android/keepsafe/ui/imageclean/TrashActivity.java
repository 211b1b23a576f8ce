package com.cylerix.android.keepsafe.ui.imageclean;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepsafe.constants.FileConstants;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.dialog.ImageCleanDeleteTipDialog;
import com.cylerix.android.keepsafe.util.CleanUtils;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.ikeepapps.android.novasecurity.R;
import com.skyunion.android.base.utils.FileUtils;
import com.skyunion.android.base.utils.GlideUtils;
import com.skyunion.android.base.utils.SPHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The photo cleaner's recycle bin. Each file in it is named "&lt;mode&gt;:&lt;encoded path&gt;";
 * restore copies it back to the decoded path, delete removes it for good. The names of the restored
 * files go back to the caller as INTENT_RESULT_IMAGE_PATH.
 */
public class TrashActivity extends BaseActivity {
    private final List<File> files = new ArrayList<>();
    private final Set<File> selected = new HashSet<>();
    private final ArrayList<String> restored = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView viewEmpty;
    private View btnRecover;
    private View btnDelete;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.item_image_trash, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            File file = files.get(position);
            GlideUtils.loadImage(file.getAbsolutePath(), (ImageView) holder.itemView.findViewById(R.id.iv_thumb));
            holder.itemView.findViewById(R.id.iv_choose).setSelected(selected.contains(file));
            holder.itemView.setOnClickListener(v -> {
                if (!selected.remove(file)) {
                    selected.add(file);
                }
                notifyItemChanged(holder.getAdapterPosition());
                refreshButtons();
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_trash;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        titleBar.setSubPageTitle(R.string.PictureCleanup_Recycle_Title);
        titleBar.setPageRightBtn(this, -1, R.string.Picturecleaning_Recycle_Selectall);
        recyclerView = findViewById(R.id.rv_trash);
        viewEmpty = findViewById(R.id.view_empty);
        btnRecover = findViewById(R.id.btn_recover);
        btnDelete = findViewById(R.id.btn_delete);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setAdapter(adapter);
        btnRecover.setOnClickListener(v -> restoreSelected());
        btnDelete.setOnClickListener(v -> {
            if (SPHelper.getInstance().getBoolean("image_clean_donot_disturb", false)) {
                deleteSelected();
            } else {
                ImageCleanDeleteTipDialog dialog = new ImageCleanDeleteTipDialog(ImageCleanDeleteTipDialog.TYPE_DELETE);
                dialog.setConfirmCallback(this::deleteSelected);
                if (!isFinishing()) {
                    dialog.show(getSupportFragmentManager());
                }
            }
        });
    }

    @Override
    protected void initData() {
        files.clear();
        File[] inBin = new File(FileConstants.getRecycleBinPath()).listFiles();
        if (inBin != null) {
            for (File file : inBin) {
                if (file.isFile() && file.getName().indexOf(':') > 0) {
                    files.add(file);
                }
            }
        }
        adapter.notifyDataSetChanged();
        refreshButtons();
    }

    @Override
    public void onClickRightBtn() {
        if (selected.size() == files.size()) {
            selected.clear();
        } else {
            selected.addAll(files);
        }
        adapter.notifyDataSetChanged();
        refreshButtons();
    }

    private void restoreSelected() {
        int count = 0;
        for (File file : new ArrayList<>(selected)) {
            String name = file.getName();
            File original = new File(CleanUtils.decodeName(name.substring(name.indexOf(':') + 1)));
            if (FileUtils.copyFile(file, original) && file.delete()) {
                restored.add(name);
                count++;
            }
        }
        ToastUtils.showToast(getString(R.string.Picturecleaning_Recycle_restoresuccess, count));
        selected.clear();
        initData();
    }

    private void deleteSelected() {
        int count = 0;
        for (File file : new ArrayList<>(selected)) {
            if (file.delete()) {
                count++;
            }
        }
        ToastUtils.showToast(getString(R.string.Picturecleaning_Recycle_deletesuccess, count));
        selected.clear();
        initData();
    }

    private void refreshButtons() {
        selected.retainAll(files);
        boolean empty = files.isEmpty();
        viewEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        btnRecover.setEnabled(!selected.isEmpty());
        btnDelete.setEnabled(!selected.isEmpty());
    }

    @Override
    public void finish() {
        if (!restored.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("INTENT_RESULT_IMAGE_PATH", restored);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

}
