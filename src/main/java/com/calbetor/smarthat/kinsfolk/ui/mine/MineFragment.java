package com.calbetor.smarthat.kinsfolk.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.sunfusheng.GlideImageView;
import com.umeng.analytics.MobclickAgent;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.calbetor.smarthat.kinsfolk.R;
import com.calbetor.smarthat.kinsfolk.common.base.BaseActivity;
import com.calbetor.smarthat.kinsfolk.common.base.BaseLogicFragment;
import com.calbetor.smarthat.kinsfolk.common.network.ZHHttpCallBack;
import com.calbetor.smarthat.kinsfolk.model.UserInfoUtil;
import com.calbetor.smarthat.kinsfolk.model.api.HttpUtil;
import com.calbetor.smarthat.kinsfolk.model.bean.ContentBean;
import com.calbetor.smarthat.kinsfolk.model.bean.base.BaseRespBean;
import com.calbetor.smarthat.kinsfolk.model.constant.ConstantUrl;
import com.calbetor.smarthat.kinsfolk.ui.auth.NewLoginAc;
import com.calbetor.smarthat.kinsfolk.ui.auth.WebViewActivity;
import com.calbetor.smarthat.kinsfolk.utils.GifSizeFilter;
import com.calbetor.smarthat.kinsfolk.utils.Glide4Engine;
import com.calbetor.smarthat.kinsfolk.utils.VersionCheckingHelper;

import java.util.List;

/**
 * "Mine" tab. It shows the stored avatar and login phone and a list of cells that open content
 * pages. It also runs the version check and asks before signing out.
 */
public class MineFragment extends BaseLogicFragment implements View.OnClickListener {


    private TextView tv_device;

    /**
     * Passed to the Matisse picker and matched in onActivityResult to recognise its result.
     */
    private static final int REQUEST_CODE_CHOOSE = 1;

    private GlideImageView iv_avatar;
    private TextView tv_phone;

    List<Uri> mSelected;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    private TextView tv_version;

    @Override
    public void initView() {
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        iv_avatar = (GlideImageView) findViewById(R.id.iv_avatar);
        initCells();
        String avatar = UserInfoUtil.getCurUserAvatar();
        iv_avatar.loadCircle(avatar, R.mipmap.default_hat_ic_offline_brother);
        iv_avatar.setOnClickListener(this);
        tv_phone.setText(UserInfoUtil.getCurUserLoginPhone());
    }

    private void initCells() {
        // Each cell's layout must contain iv_icon, tv_name and iv_right. Otherwise findViewById
        // returns null and setting the image throws.
        initCell(R.id.ll_questions, R.mipmap.fragment_mine_question, "常见问题", R.mipmap.right_arrow_solid);
        initCell(R.id.ll_help, R.mipmap.fragment_mine_help, "帮助", R.mipmap.right_arrow_solid);
        initCell(R.id.ll_about, R.mipmap.fragment_mine_about, "关于", R.mipmap.right_arrow_solid);
        initCell(R.id.ll_policy_agree, R.mipmap.fragment_mine_policy, "用户协议", R.mipmap.right_arrow_solid);
        initCell(R.id.ll_privacy_agree, R.mipmap.fragment_mine_privacy, "隐私政策", R.mipmap.right_arrow_solid);
        // The version cell needs tv_right instead of iv_right; it shows the installed version
        // name.
        initCell2(R.id.ll_version, R.mipmap.fragment_mine_version,"版本检测更新", AppUtils.getAppVersionName());
        initCell3(R.id.ll_exit, R.mipmap.fragment_mine_exit,"退出登录");
    }

    /**
     * Exit cell: icon and name only, with no right-hand view.
     */
    private void initCell3(int v_id, int res_id, String name_text) {
        View v = findViewById(v_id);
        ImageView iv_icon = v.findViewById(R.id.iv_icon);
        TextView tv_name = v.findViewById(R.id.tv_name);

        iv_icon.setImageResource(res_id);
        tv_name.setText(name_text);

        v.setOnClickListener(this);
    }

    private void initCell2(int v_id, int res_id, String name_text, String right_text) {
        View v = findViewById(v_id);
        ImageView iv_icon = v.findViewById(R.id.iv_icon);
        TextView tv_name = v.findViewById(R.id.tv_name);
        TextView tv_right = v.findViewById(R.id.tv_right);

        iv_icon.setImageResource(res_id);
        tv_name.setText(name_text);
        tv_right.setText(right_text);

        v.setOnClickListener(this);
    }

    private void initCell(int v_id, int res_id, String name_text, int right_res_id) {
        View v = findViewById(v_id);
        ImageView iv_icon = v.findViewById(R.id.iv_icon);
        TextView tv_name = v.findViewById(R.id.tv_name);
        ImageView iv_right = v.findViewById(R.id.iv_right);

        iv_icon.setImageResource(res_id);
        tv_name.setText(name_text);
        iv_right.setImageResource(right_res_id);

        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each content cell sends a fixed type to the content endpoint: questions 2, help 3, about
        // 4, user agreement 1, privacy 6. Changing a number changes which page loads.
        switch (v.getId()) {
            case R.id.iv_avatar:
                goSelectPhoto();
                break;
            case R.id.ll_questions:
                requestContent(2);
                break;
            case R.id.ll_help:
                requestContent(3);
                break;
            case R.id.ll_about:
                requestContent(4);
                break;
            case R.id.ll_policy_agree:
                requestContent(1);
                break;
            case R.id.ll_privacy_agree:
                requestContent(6);
                break;
            case R.id.ll_version:
                checkVersion();
                break;
            case R.id.ll_exit:
                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                builder.setTitle("温馨提示").setMessage("确定要退出登录吗？");
                // Stored user info is cleared before the login screen starts, so it opens logged
                // out. Finishing the host keeps Back from returning to this tab.
                builder.setPositiveButton("确定", (dialogInterface, i) -> {
                    UserInfoUtil.clear();
                    startActivity(new Intent(getActivity(),NewLoginAc.class));
                    getActivity().finish();
                    MobclickAgent.onProfileSignOff();
                });
                builder.setNegativeButton("取消",(dialog, which) -> {
                });
                builder.show();
                break;

        }
    }

    private void requestContent(int type){
        showWating("正在加载中...");
        // Type 4 gives "<REQUEST_CONTENT>?type=4".
        String url = String.format("%s?type=%d", ConstantUrl.REQUEST_CONTENT, type);

        showLog("请求内容链接是 " + url);
        HttpUtil.getRaw(getContext(), null, url, new ZHHttpCallBack<BaseRespBean<ContentBean>>() {

            @Override
            public void onSuccess(int code, String msg, BaseRespBean<ContentBean> data) {
                // Closed first so the waiting dialog goes away on both the success and the
                // error-description paths.
                closeDialog();
                if(data.isSuccess()){
                    // A success with no data shows nothing, not even a toast.
                    if(data.hasData()){
                        ContentBean contentBean = data.getData();
                        String link = contentBean.getLink();
                        String content = contentBean.getContent();

                        // A link wins over inline HTML; the HTML is shown only when the link is
                        // empty. Both empty gives the "no data" toast.
                        if(StringUtils.isEmpty(link) && StringUtils.isEmpty(content)) {
                            showToast("暂无数据");
                        }else if(StringUtils.isEmpty(link)){
                            WebViewActivity.showHtml(getActivity(), content, contentBean.getTitle(type));
                        }else {
                            WebViewActivity.showUrl(getActivity(), link, contentBean.getTitle(type));
                        }
                    }
                }else {
                    showError(data.getDesc());
                }

            }

            @Override
            public void onFailure(int code, Throwable throwable, String msg, BaseRespBean<ContentBean> data) {
                dealWithError(code, throwable, msg, data);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or another request code leaves the avatar as it was.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            mSelected = Matisse.obtainResult(data);
            Log.d("Matisse", "mSelected: " + mSelected);

            // The picker allows one image, so the first URI is the choice. Its string form is both
            // stored and loaded.
            String path = mSelected.get(0).toString();
            UserInfoUtil.saveCurUserAvatar(path);
            iv_avatar.loadCircle(path, R.mipmap.default_hat_ic_offline_brother);
        }
    }

    /**
     * Images only, a single pick. GifSizeFilter gets 320, 320 and 5 * K * K, which with Matisse's
     * K of 1024 is 5,242,880.
     */
    private void goSelectPhoto(){
        Matisse.from(this)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(1)
                .maxOriginalSize(1)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.dp_120x))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(new Glide4Engine())
                .forResult(REQUEST_CODE_CHOOSE);
    }

    private void checkVersion() {
        // The host activity must be a BaseActivity, or this cast throws ClassCastException.
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showWating("正在检测新版本");
        VersionCheckingHelper helper = new VersionCheckingHelper();
        // Only the "already latest" case is handled here; otherwise the listener just closes the
        // dialog.
        helper.setOnVersionCheckResultListener(hasNewVersion -> {
            activity.closeDialog();
            if (!hasNewVersion) {
                Toast.makeText(activity, "已是最新版本", Toast.LENGTH_LONG).show();
            }
        });
        // The listener is attached before the request starts so the result cannot arrive unheard.
        helper.getVersionInfo();
    }

}
