/*
 * Shows and edits the logged-in user's profile in one inflated layout, which holds a main list and
 * three full-screen panels (avatar preview, nickname editor, signature editor). The panels are
 * swapped by changing visibility. On resume, and when the presenter calls back, displayed values
 * are reread from AppUtils.getLoginProfile(). Edits are handed to the presenter: nickname saves
 * first go through a cost check started by presenter.refresh(), while signature saves and avatar
 * uploads go straight to it. The presenter field is set through attach and is used by most click
 * handlers, so it must be attached before the user can interact.
 */
package com.jalvebex.miroro.lite.view.profile;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.miroro.lite.R;
import com.jalvebex.miroro.lite.base.BaseFragment;
import com.jalvebex.miroro.lite.bean.PushListItemVo;
import com.jalvebex.miroro.lite.bean.UpdateCostVo;
import com.jalvebex.miroro.lite.bean.UserFullVo;
import com.jalvebex.miroro.lite.bean.UserVo;
import com.jalvebex.miroro.lite.utils.AppLogger;
import com.jalvebex.miroro.lite.utils.AppUtils;
import com.jalvebex.miroro.lite.utils.UriPathUtils;
import com.jalvebex.miroro.lite.view.profile.dialog.ProfileGenderDialog;
import com.jalvebex.miroro.lite.view.profile.dialog.ProfileImageDialog;
import com.jalvebex.miroro.lite.widget.dialog.SimpleAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.ToastUtils;
import tv.miroro.zues.widget.fresco.FrescoThumbnailView;

/**
 * Acts as its own click listener for every row, back arrow, delete icon and avatar control. The
 * two save buttons get their own listeners in initListeners.
 */
public class ProfileFragment extends BaseFragment<ProfileContract.ProfilePresenter> implements View.OnClickListener, ProfileContract.ProfileView {

	/**
	 * Rows of the main list; tapping one opens the matching panel or dialog.
	 */
	private RelativeLayout mainAvatarLayout, mainNicknameLayout, mainGenderLayout, mainSignLayout;
	/**
	 * Value labels on the main rows, filled by refreshUserInfo.
	 */
	private TextView mainSignHint, mainGenderHint, mainNicknameHint;
	private FrameLayout avatarPreviewLayout;
	private LinearLayout mainContentLayout;
	private RelativeLayout titleLayout;
	private ImageView titleBackButton;

	private FrescoThumbnailView avatarView;
	private ImageView avatarIntoIcon, nicknameIntoIcon, signIntoIcon;
	private RelativeLayout avatarLayout;
	private Button changeAvatarButton;

	private RelativeLayout nicknameLayout, nicknameTitleLayout;
	private ImageView nicknameTitleBack;
	private RelativeLayout nicknameEditLayout;
	private EditText nicknameEdit;
	private ImageView nicknameDeleteIcon;
	private TextView nicknameNumNotice;

	private RelativeLayout signLayout, signTitleLayout;
	private ImageView signTitleBack;
	/**
	 * Nickname save button; it belongs to the nickname panel although declared among the signature
	 * views.
	 */
	private TextView nicknameSaveButton;
	private RelativeLayout signEditLayout;
	private EditText signEdit;
	private ImageView signDeleteIcon;
	private TextView  signSaveButton;
	private TextView signNumNotice;

	private List<PushListItemVo> pushItems = new ArrayList<>();

	public static ProfileFragment newInstance(){
		return new ProfileFragment();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onCreate( @Nullable Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ){
		// The fragment's view is the layout inflated below; the value the base class returns is
		// not used.
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.profile_fragment,container,false);

		mainContentLayout = (LinearLayout)view.findViewById(R.id.ll_main);
		titleLayout = (RelativeLayout)view.findViewById(R.id.rl_title);
		titleBackButton = (ImageView)view.findViewById(R.id.iv_title_back);

		avatarView = (FrescoThumbnailView)view.findViewById(R.id.iv_avatar);
		avatarIntoIcon = (ImageView)view.findViewById(R.id.iv_avatar_into);
		nicknameIntoIcon = (ImageView)view.findViewById(R.id.iv_nickname_into);
		signIntoIcon = (ImageView)view.findViewById(R.id.iv_sign_into);
		avatarLayout = (RelativeLayout)view.findViewById(R.id.rl_avatar);
		avatarPreviewLayout = (FrameLayout)view.findViewById(R.id.fl_avatar_preview);
		changeAvatarButton = (Button)view.findViewById(R.id.btn_change_avatar);
		nicknameLayout = (RelativeLayout)view.findViewById(R.id.rl_nickname);
		nicknameTitleLayout = (RelativeLayout)view.findViewById(R.id.rl_nickname_title);
		nicknameTitleBack = (ImageView)view.findViewById(R.id.iv_nickname_title_back);
		nicknameEditLayout = (RelativeLayout)view.findViewById(R.id.rl_nickname_et);
		nicknameEdit = (EditText)view.findViewById(R.id.et_nickname_edit);
		nicknameDeleteIcon = (ImageView)view.findViewById(R.id.iv_nickname_delete);
		nicknameNumNotice = (TextView)view.findViewById(R.id.tv_nickname_num_notice);
		signLayout = (RelativeLayout)view.findViewById(R.id.rl_sign);
		signTitleLayout = (RelativeLayout)view.findViewById(R.id.rl_sign_title);
		signTitleBack = (ImageView)view.findViewById(R.id.iv_sign_title_back);
		nicknameSaveButton = (TextView)view.findViewById(R.id.tv_nickname_save);
		signEditLayout = (RelativeLayout)view.findViewById(R.id.rl_sign_et);
		signEdit = (EditText)view.findViewById(R.id.et_sign_edit);
		signDeleteIcon = (ImageView)view.findViewById(R.id.iv_sign_delete);
		signSaveButton = (TextView)view.findViewById(R.id.tv_sign_save);
		signNumNotice = (TextView)view.findViewById(R.id.tv_sign_num_notice);

		mainGenderLayout = (RelativeLayout)view.findViewById(R.id.rl_main_gender);
		mainSignLayout = (RelativeLayout)view.findViewById(R.id.rl_main_sign);
		mainAvatarLayout = (RelativeLayout)view.findViewById(R.id.rl_main_avatar);
		mainNicknameLayout = (RelativeLayout)view.findViewById(R.id.rl_main_nickname);
		mainSignHint = (TextView)view.findViewById(R.id.tv_main_sign_hint);
		mainGenderHint = (TextView)view.findViewById(R.id.tv_main_gender_hint);
		mainNicknameHint = (TextView)view.findViewById(R.id.tv_main_nickname_hint);

		// Must run after the lookups above, because it dereferences nicknameEdit, signEdit and
		// both save buttons.
		initListeners();

		// All these views route to onClick(View), which tells them apart by reference identity.
		mainAvatarLayout.setOnClickListener(this);
		mainNicknameLayout.setOnClickListener(this);
		mainGenderLayout.setOnClickListener(this);
		mainSignLayout.setOnClickListener(this);
		titleBackButton.setOnClickListener(this);
		nicknameTitleBack.setOnClickListener(this);
		signTitleBack.setOnClickListener(this);
		nicknameDeleteIcon.setOnClickListener(this);
		signDeleteIcon.setOnClickListener(this);
		changeAvatarButton.setOnClickListener(this);
		avatarLayout.setOnClickListener(this);
		return view;
	}

	private void initListeners(){
		// The length filter truncates typed or pasted input to 8 characters, matching the "/8"
		// counter.
		InputFilter[] filters = { new InputFilter.LengthFilter(8) };
		nicknameEdit.setFilters(filters);
		nicknameEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ){
			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ){
			}

			@Override
			public void afterTextChanged( Editable s ){
				// afterTextChanged also fires on programmatic setText (refreshUserInfo, the delete
				// icon, the back-dialog cancel), so the counter and save-button state follow those
				// changes too.
				updateNicknameCount();
				updateNicknameSaveState();
				final String name = nicknameEdit.getText().toString().trim();
				// The delete icon is only ever shown here; it is hidden only by its own click
				// handler, not when typing empties the field.
				if(name.length() > 0){
					nicknameDeleteIcon.setVisibility(View.VISIBLE);
				}
				if(name.length() > 8){
					ToastUtils.showText(getContext(), getString(R.string.edit_autograph_max_length, 8));
				}
			}
		});
		nicknameSaveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				// Offline, no cost query is made and the toast is the only feedback.
				if(!AppUtils.isNetworkAvailable()){
					ToastUtils.showTextRes(getContext(), R.string.s_no_available_network);
					return;
				}
				//先查询修改昵称的花费
				presenter.refresh();
			}
		});

		// Same scheme as the nickname, with a 60-character cap matching the "/60" counter.
		InputFilter[] signFilters = { new InputFilter.LengthFilter(60) };
		signEdit.setFilters(signFilters);
		signEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after ){
			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count ){

			}

			@Override
			public void afterTextChanged( Editable s ){
				updateSignCount();
				updateSignSaveState();
				final String name = signEdit.getText().toString().trim();
				if(name.length() > 0){
					signDeleteIcon.setVisibility(View.VISIBLE);
				}
				if(name.length() > 60){
					ToastUtils.showText(getContext(), getString(R.string.edit_autograph_max_length,60));
				}
			}
		});
		// Signature saves skip the cost check and go straight to saveSign's validation.
		signSaveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick( View v ){
				if(!AppUtils.isNetworkAvailable()){
					ToastUtils.showTextRes(getContext(), R.string.s_no_available_network);
					return;
				}
				final String sign = signEdit.getText().toString().trim();
				saveSign(sign);
			}
		});
	}

	/**
	 * Dims the button to 40% and makes it unclickable when there is nothing new to save. This call
	 * runs after setOnClickListener has already made the button clickable, so its setting wins.
	 */
	private void updateNicknameSaveState(){
		if(isNicknameChanged()){
			nicknameSaveButton.setClickable(true);
			nicknameSaveButton.setAlpha(1.0f);
		}else{
			nicknameSaveButton.setClickable(false);
			nicknameSaveButton.setAlpha(0.4f);
		}
	}

	//名字是否被修改过
	private boolean isNicknameChanged(){
		// Worked example: stored "Tom" and edited " Tom " trim to equal strings, giving false. An
		// empty edit is always false. A non-empty edit with no stored nickname is true.
		final String newNickname = nicknameEdit.getText().toString().trim();
		final String oldNickname = AppUtils.getNickname();
		if(AppUtils.isEmpty(newNickname))
		{
			return false;
		}
		if(AppUtils.isEmpty(oldNickname))
		{
			return true;
		}
		return !newNickname.equals(oldNickname);
	}

	private void updateSignSaveState(){
		if(isSignChanged()){
			signSaveButton.setClickable(true);
			signSaveButton.setAlpha(1.0f);
		}else{
			signSaveButton.setClickable(false);
			signSaveButton.setAlpha(0.4f);
		}
	}

	//签名是否被修改过
	private boolean isSignChanged(){
		// Same rules as isNicknameChanged, applied to the stored signature.
		final String newSign = signEdit.getText().toString().trim();
		final String oldSign = AppUtils.getSignature();
		if(AppUtils.isEmpty(newSign))
		{
			return false;
		}
		if(AppUtils.isEmpty(oldSign))
		{
			return true;
		}
		return !newSign.equals(oldSign);
	}

	/**
	 * Re-validates because the sign back-dialog calls this directly, bypassing the save button's
	 * dimmed state. An empty or unchanged text only shows a toast.
	 */
	private void saveSign(String sign){
		if(AppUtils.isEmpty(sign)){
			ToastUtils.showResText(R.string.profile_sign_notice_empty);
			return;
		}
		if(sign.equals(AppUtils.getSignature())){
			ToastUtils.showResText(R.string.profile_sign_notice_same);
			return;
		}
		presenter.updateSignature(sign);
	}

	/**
	 * Final gate before presenter.updateNickname. It is reached only through showUpdateCost, after
	 * the cost check.
	 */
	private void saveNickname(String newName){
		if(AppUtils.isEmpty(newName)){
			ToastUtils.showResText(R.string.profile_nickname_notice_empty);
			return;
		}
		if(newName.equals(AppUtils.getNickname())){
			ToastUtils.showResText(R.string.profile_nickname_notice_same);
			return;
		}
		presenter.updateNickname(newName);
	}

	@Override
	public void onClick( View v ){
		if(v == mainAvatarLayout){
			// showMainPanel first hides the soft keyboard; showAvatarEditPanel then overrides the
			// visibility it set.
			showMainPanel();
			showAvatarEditPanel();
		}else if(v == mainNicknameLayout){
			showNicknamePanel();
		}else if(v == mainGenderLayout){
			showGenderDialog();
		}else if(v == mainSignLayout){
			showSignPanel();
		}else if(v == nicknameTitleBack){
			// With unsaved nickname edits, a dialog asks first. Cancel restores the stored
			// nickname and returns to the list. Confirm starts the same cost check as the save
			// button and does not leave the panel itself.
			if(isNicknameChanged()){
				new SimpleAlertDialog(getContext()).setCancelListener(new SimpleAlertDialog.OnButtonClickListener(){
					@Override
					public void onClick( SimpleAlertDialog dialog ){
						dialog.dismiss();
						//恢复原始数据  显示主面板
						nicknameEdit.setText(AppUtils.getNickname());
						showMainPanel();
					}
				}).setConfirmListener(new SimpleAlertDialog.OnButtonClickListener(){
					@Override
					public void onClick( SimpleAlertDialog dialog ){
						dialog.dismiss();
						presenter.refresh();
					}
				}).setCancelText(getContext().getString(R.string.alert_dialog_cancel))
						.setConfirmText(getContext().getString(R.string.profile_nickname_title_save))
						.setMessage(getContext().getString(R.string.profile_nickname_notice_save)).show();
			}else{
				showMainPanel();
			}
		}else if(v == signTitleBack){
			// Confirm saves and then returns to the list regardless of whether saveSign rejected
			// the text. A rejected edit stays in signEdit until the next refreshUserInfo.
			if(isSignChanged()){
				new SimpleAlertDialog(getContext()).setCancelListener(new SimpleAlertDialog.OnButtonClickListener(){
					@Override
					public void onClick( SimpleAlertDialog dialog ){
						dialog.dismiss();
						signEdit.setText(AppUtils.getSignature());
						showMainPanel();
					}
				}).setConfirmListener(new SimpleAlertDialog.OnButtonClickListener(){
					@Override
					public void onClick( SimpleAlertDialog dialog ){
						dialog.dismiss();
						saveSign(signEdit.getText().toString().trim());
						showMainPanel();
					}
				}).setCancelText(getContext().getString(R.string.alert_dialog_cancel))
						.setConfirmText(getContext().getString(R.string.profile_nickname_title_save))
						.setMessage(getContext().getString(R.string.profile_nickname_notice_save)).show();
			}else{
				showMainPanel();
			}
		}else if(v == titleBackButton){
			// getActivity() is null once the fragment is detached, hence the guard.
			if(getActivity() != null){
				getActivity().finish();
			}
		}else if(v == signDeleteIcon){
			//清除数据,屏蔽删除键
			signEdit.setText("");
			signDeleteIcon.setVisibility(View.INVISIBLE);
			updateNicknameCount();
		}else if(v == nicknameDeleteIcon){
			// setText("") also triggers the watcher, which recounts to "0/8" and disables the save
			// button.
			nicknameEdit.setText("");
			nicknameDeleteIcon.setVisibility(View.INVISIBLE);
			updateNicknameCount();
		}else if(v == changeAvatarButton){
			showAvatarPickDialog();
		}else if(v == avatarLayout){
			// Tapping the avatar preview area closes it and returns to the list.
			showMainPanel();
		}
	}

	private void updateNicknameCount(){
		// Counts trimmed characters, e.g. "  ab " shows "2/8". Empty or whitespace-only text shows
		// "0/8".
		final String address = nicknameEdit.getText().toString().trim();
		if(!AppUtils.isEmpty(address)){
			nicknameNumNotice.setText(address.length() + "/8");
		}else
		{
			nicknameNumNotice.setText("0/8");
		}
	}

	private void updateSignCount(){
		// Same as updateNicknameCount against the 60-character limit, e.g. "hi " shows "2/60".
		final String address = signEdit.getText().toString().trim();
		if(!AppUtils.isEmpty(address)){
			signNumNotice.setText(address.length() + "/60");
		}else
		{
			signNumNotice.setText("0/60");
		}
	}

	private void showAvatarPickDialog(){
		final ProfileImageDialog dialog = new ProfileImageDialog(getContext());
		dialog.setListener(new ProfileImageDialog.OnSourceSelectedListener(){
			@Override
			public void onSourceSelected( int source ){
				// The dialog is dismissed before the presenter starts the camera or gallery.
				// Source values other than 0 and 1 do nothing.
				dialog.dismiss();
				if(source == 0){
					//选择照相
					presenter.openCamera(ProfileFragment.this.getActivity());
				}else if(source == 1){
					//选择相册
					presenter.openGallery(ProfileFragment.this.getActivity());
				}
			}
		});
		dialog.show();
	}

	private void showGenderDialog(){
		// Whatever the user picks, the dialog closes and only shows a notice; gender is never
		// changed or sent to the presenter from here.
		AppLogger.debug(" profile  展示dialog");
		//展示选择性别的dialog
		final ProfileGenderDialog genderDialog = new ProfileGenderDialog(getContext(), 0);
		genderDialog.setListener(new ProfileGenderDialog.OnGenderSelectedListener(){
			@Override
			public void onGenderSelected( int selected ){
				genderDialog.dismiss();
				ToastUtils.showResText(R.string.profile_gender_select_dialog_notice_deny);
			}
		});
		genderDialog.show();
	}

	/**
	 * Each show*Panel call sets all four containers, so exactly one of them is visible afterwards.
	 */
	private void showAvatarEditPanel(){
		mainContentLayout.setVisibility(View.GONE);
		avatarLayout.setVisibility(View.VISIBLE);
		nicknameLayout.setVisibility(View.GONE);
		signLayout.setVisibility(View.GONE);
	}

	private void showSignPanel(){
		mainContentLayout.setVisibility(View.GONE);
		avatarLayout.setVisibility(View.GONE);
		nicknameLayout.setVisibility(View.GONE);
		signLayout.setVisibility(View.VISIBLE);
	}

	private void showNicknamePanel(){
		mainContentLayout.setVisibility(View.GONE);
		avatarLayout.setVisibility(View.GONE);
		nicknameLayout.setVisibility(View.VISIBLE);
		signLayout.setVisibility(View.GONE);
	}

	private void showMainPanel(){
		// Hides the keyboard for both editors, since either panel may be the one being left.
		AppUtils.hideKeyboard(nicknameEdit);
		AppUtils.hideKeyboard(signEdit);
		mainContentLayout.setVisibility(View.VISIBLE);
		avatarLayout.setVisibility(View.GONE);
		nicknameLayout.setVisibility(View.GONE);
		signLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean isAttached(){
		// Reports whether the fragment is currently added to an activity.
		return isAdded();
	}

	@Override
	public void attach( ProfileContract.ProfilePresenter presenter ){
		// Stores into the presenter field inherited from BaseFragment, which every presenter call
		// in this class reads.
		this.presenter = presenter;
	}

	@Override
	public void onDestroy(){
		// Releases the gallery helper before the base class tears down.
		tv.miroro.rxgalleryfinal.GalleryHelper.release();
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Rereading on every resume also overwrites unsaved text in both editors with the stored
		// values.
		refreshUserInfo();
	}

	private void refreshUserInfo(){
		final UserFullVo userVo = AppUtils.getLoginProfile();
		// A null profile or user leaves all labels and editors as they were.
		if(userVo != null && userVo.user != null){
			mainNicknameHint.setText(userVo.user.nickname);
			mainSignHint.setText(userVo.user.signature);
			nicknameEdit.setText(userVo.user.nickname);
			signEdit.setText(userVo.user.signature);
			// An empty gender, and any value other than "female" (e.g. "unknown"), shows the male
			// label.
			if(AppUtils.isEmpty(userVo.user.gender)){
				mainGenderHint.setText(R.string.profile_dialog_gender_select_male);
			}else if(userVo.user.gender.equals("female")){
				mainGenderHint.setText(R.string.profile_dialog_gender_select_female);
			}else{
				mainGenderHint.setText(R.string.profile_dialog_gender_select_male);
			}
			avatarView.loadImage(userVo.user.avatar, R.drawable.main_default_user_icon);
			// The preview is reloaded only when the avatar panel is hidden, so a local preview set
			// by showAvatar is not replaced while that panel is open.
			if(avatarLayout.getVisibility() != View.VISIBLE){
				//当前不在头像页 加载原始头像
				loadAvatar(userVo.user.avatar, true);
			}
		}
	}

	/**
	 * 加载头像
	 *
	 * @param url  avatar url or file path url
	 * @param type true = 原始头像
	 */
	private void loadAvatar( final String url, final boolean type ){
		// Both branches clear the frame and add a fresh thumbnail view; they differ only in the
		// loadImage overload used for a remote avatar versus a local file path.
		AppLogger.debug(" profile  type = " + type + " url " + url);
		FrescoThumbnailView thevThumbnail;
		//加载原始头像
		if(type){
			avatarPreviewLayout.removeAllViews();
			thevThumbnail = new FrescoThumbnailView(getContext());
			thevThumbnail.loadImage(url, R.drawable.main_default_user_icon);
			avatarPreviewLayout.addView(thevThumbnail);
		}else{
			//加载本地图片文件
			avatarPreviewLayout.removeAllViews();
			thevThumbnail = new FrescoThumbnailView(getContext());
			thevThumbnail.loadImage(url, R.drawable.main_default_user_icon, -1, -1);
			avatarPreviewLayout.addView(thevThumbnail);
		}

		final FrescoThumbnailView target = thevThumbnail;
		// Posted so it runs after addView; by then the view carries the params that addView gave
		// it. Setting both sizes to -1 (MATCH_PARENT) makes the thumbnail fill the preview frame.
		avatarPreviewLayout.post(new Runnable(){
			@Override
			public void run(){
				ViewGroup.LayoutParams params = target.getLayoutParams();
				params.height = -1;
				params.width = -1;
				target.setLayoutParams(params);
			}
		});
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	public void showUserInfo( UserVo userVo ){
		showMainPanel();
		refreshUserInfo();
	}

	@Override
	public void showAvatar( Uri uri ){
		// Skips the update when the host activity is gone or finishing, because both the path
		// lookup and the toasts need it.
		if(getActivity() == null || getActivity().isFinishing()){
			AppLogger.debug(" profile  头像更新失败 activity为空");
			return;
		}
		// An unresolvable URI and a missing file both end with the same failure toast and no
		// upload.
		String mPath = UriPathUtils.getFilePath(getActivity(), uri);
		if(mPath == null){
			ToastUtils.showTextRes(getContext(), R.string.update_userinfo_failed);
			return;
		}
		final File avatarFile = new File(mPath);
		if(!avatarFile.exists()){
			ToastUtils.showTextRes(getContext(), R.string.update_userinfo_failed);
			return;
		}//检查文件是否存在
		// The local file is previewed before the upload is requested, so the new avatar appears
		// immediately.
		loadAvatar(avatarFile.getAbsolutePath(), false);
		presenter.uploadAvatar(avatarFile, mPath);
	}

	@Override
	public void onProfileRefresh(){
		// Same effect as showUserInfo: return to the list, then reread the stored profile.
		showMainPanel();
		refreshUserInfo();
	}

	/**
	 * Reply to the cost check (refresh), reached from the save button and the back dialog's confirm.
	 * A positive cost asks for confirmation first; zero or less saves at once. saveNickname still
	 * rejects an empty or unchanged name.
	 */
	@Override
	public void showUpdateCost( UpdateCostVo costVo ){
		if(costVo.nicknameCost > 0){
			// Cancel only dismisses the dialog, leaving the nickname panel open with the edit
			// intact. The cost is formatted into the warning message.
			new SimpleAlertDialog(getContext()).setCancelListener(new SimpleAlertDialog.OnButtonClickListener(){
				@Override
				public void onClick( SimpleAlertDialog dialog ){
					dialog.dismiss();
				}
			}).setConfirmListener(new SimpleAlertDialog.OnButtonClickListener(){
				@Override
				public void onClick( SimpleAlertDialog dialog ){
					dialog.dismiss();
					saveNickname(nicknameEdit.getText().toString().trim());
				}
			}).setCancelText(getContext().getString(R.string.alert_dialog_cancel))
					.setConfirmText(getContext().getString(R.string.alert_dialog_ok))
					.setMessage(String.format(getContext().getString(R.string.str_modify_warning),
							costVo.nicknameCost)).show();
		}else{
			saveNickname(nicknameEdit.getText().toString().trim());
		}
	}
}
