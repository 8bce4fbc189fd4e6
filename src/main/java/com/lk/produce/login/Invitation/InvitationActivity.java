/*
 * Screen that builds an invitation share code: the user picks a company, roles and departments,
 * enters a name and username, and submits. Company choices arrive in onSuccess as an ApiResponse
 * tagged company-list-success; roles and departments come back from ListSelectActivity through
 * onActivityResult under request codes 1 and 3. companyId, -1 until a company is picked, gates the
 * role and department pickers and the submit, and changing it clears earlier selections. On
 * submit, InvitationPresenter posts the form and its String result becomes shareCode, shown in
 * resultLayout and copied when that layout is tapped.
 */
package com.lk.produce.login.Invitation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.picker.OptionPickerDialog;

import com.example.mvpcore.BaseMvpActivity;
import com.example.mvpcore.BasePresenter;
import com.lk.produce.R;
import com.lk.produce.core.BasicPresenter;
import com.lk.produce.login.Invitation.entity.CodeParams;
import com.lk.produce.login.Invitation.entity.CompanyEntity;
import com.lk.produce.login.Invitation.entity.CompanyParams;
import com.lk.produce.login.Invitation.entity.DepartmentEntity;
import com.lk.produce.login.Invitation.entity.RoleEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mvp.ApiResponse;

import com.jaeger.library.StatusBarUtil;

import app.common2.ClipboardUtils;
import app.common2.ListUtils;
import app.common2.AppFacade;
import app.common2.AppUtils;

public class InvitationActivity extends BaseMvpActivity implements View.OnClickListener {

    public ImageView backIcon;
    public EditText nameInput;
    public TextView roleText;
    public TextView companyText;
    public EditText usernameInput;
    public Button submitButton;
    public LinearLayout resultLayout;
    public TextView inviteHintText;
    public LinearLayout contentLayout;
    public TextView deptText;
    /**
     * Second presenter used only for the company list; it is created as a field rather than
     * through createPresenter, so initViews binds it to this view by hand.
     */
    public BasicPresenter basicPresenter = new BasicPresenter();
    //邀请码
    public String shareCode = "";
    /**
     * Read once in initData to show or hide contentLayout; it is true unless set before then.
     */
    public boolean showCompany = true;
    //当前选择的身份
    public final ArrayList<RoleEntity.ListDTO> selectedRoleEntity = new ArrayList();
    //当前选择的部门
    public final ArrayList<DepartmentEntity> selectedDepartmentEntity = new ArrayList<>();
    //职位名称
    public final String[] positionNames = {"总经理", "副总", "总监", "经理", "主管", "员工"};
    /**
     * Last company chosen in the picker; its id is copied into companyId.
     */
    public CompanyEntity selectEntity;
    /**
     * -1 means no company chosen; the dept, role and submit handlers all refuse to proceed while
     * it holds -1.
     */
    public int companyId = -1;
    public InvitationPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_invitation_code;
    }

    @Override
    public void initViews() {
        basicPresenter.bindView(this);
        backIcon = findViewById(R.id.back_icon);
        nameInput = findViewById(R.id.et_name);
        companyText = findViewById(R.id.company_text);
        usernameInput = findViewById(R.id.et_username);
        roleText = findViewById(R.id.role_text);
        deptText = findViewById(R.id.dept_text);
        contentLayout = findViewById(R.id.content_layout);
        submitButton = findViewById(R.id.add_alarm_button);
        resultLayout = findViewById(R.id.result_layout);
        inviteHintText = findViewById(R.id.invite_hint_text);

        StatusBarUtil.setTranslucentForImageView(this, Color.TRANSPARENT, null);
        StatusBarUtil.setLightMode(this);
    }

    @Override
    public void initData() {
        // The cast holds because createPresenter returns an InvitationPresenter.
        presenter = (InvitationPresenter) getPresenter();
        backIcon.setOnClickListener(this);
        contentLayout.setVisibility(showCompany ? View.VISIBLE : View.GONE);
        companyText.setOnClickListener(this);
        roleText.setOnClickListener(this);
        deptText.setOnClickListener(this);
        resultLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public BasePresenter createPresenter() {
        return new InvitationPresenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,  @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;

        // Both handled request codes return their list under the key selected, so this null check
        // covers both branches below.
        ArrayList<RoleEntity.ListDTO> list = data.getParcelableArrayListExtra("selected");
        if (list == null)
            return;

        // Request code 1 is the one onClick passes to ListSelectActivity for roles.
        if (requestCode == 1) { // 处理选择身份的结果
            ArrayList<RoleEntity.ListDTO> selectedRoles =
                    data.getParcelableArrayListExtra("selected");
            // Clear then addAll replaces the selection rather than merging it, and the final list
            // keeps the same reference that is passed to ListSelectActivity.
            this.selectedRoleEntity.clear();
            this.selectedRoleEntity.addAll(selectedRoles);
            List<String> nameList = new ArrayList<>();
            for (RoleEntity.ListDTO item : selectedRoleEntity) {
                nameList.add(item.roleName);
            }
            // For roles named A and B the label reads A,B; an empty list gives an empty label.
            String names = String.join(",", nameList);
            roleText.setText(names);

        } else if (requestCode == 2) {
        } else if (requestCode == 3) { // 处理选择部门的结果
            // Request code 3 carries departments, read and joined the same way as roles but by
            // department name.
            ArrayList<DepartmentEntity> selectedDepartments =
                    data.getParcelableArrayListExtra("selected");
            this.selectedDepartmentEntity.clear();
            this.selectedDepartmentEntity.addAll(selectedDepartments);
            List<String> nameList = new ArrayList<>();
            for (DepartmentEntity item : selectedDepartmentEntity) {
                nameList.add(item.name);
            }
            String names = String.join(",", nameList);
            deptText.setText(names);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dept_text:
                // The pickers are started with companyId, so both wait until a company is chosen.
                if (companyId == -1) {
                    AppFacade.showMessageRes(null, R.string.please_select_company);
                    return;
                }
                // Passes the current selection and request code 3, which onActivityResult matches
                // to update departments.
                ListSelectActivity.start(this, getString(R.string.dept), companyId, selectedDepartmentEntity, 3);
                break;
            case R.id.company_text:
                // Requests page 1 with a page size of 1000; the picker is opened later, from
                // onSuccess, not here.
                CompanyParams params = new CompanyParams();
                params.setPageNum(1);
                params.setPageSize(1000);
                basicPresenter.getCompanyList(params, null);
                break;
            case R.id.role_text:
                if (companyId == -1) {
                    AppFacade.showMessageRes(null, R.string.please_select_company);
                    return;
                }
                // Request code 1 routes the result back to the role branch of onActivityResult.
                ListSelectActivity.start(this, getString(R.string.identity), companyId, selectedRoleEntity, 1);
                break;
            case R.id.add_alarm_button:
                // Checks run in a fixed order, name, username, company, roles, and the first
                // failure shows its message and stops; departments are not required.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AppFacade.showCenteredMessage(this, getString(R.string.please_enter_name));
                    return;
                }
                String username = usernameInput.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    AppFacade.showCenteredMessage(this, getString(R.string.hint_enter_username));
                    return;
                }
                if (companyId == -1) {
                    AppFacade.showCenteredMessage(this, getString(R.string.please_select_company));
                    return;
                }
                if (ListUtils.isEmpty(selectedRoleEntity)) {
                    AppFacade.showCenteredMessage(this, getString(R.string.identity_empty_warn));
                    return;
                }
                AppUtils.INSTANCE.setKeyboardVisible(false, usernameInput, nameInput);
                CodeParams codeParams = new CodeParams();
                codeParams.companyId = companyId;

                // Only ids are sent, not the objects; for roles with ids 4 and 7, roleIds is [4,
                // 7].
                List<Integer> roleIds = new ArrayList<>();
                for (RoleEntity.ListDTO item : selectedRoleEntity) {
                    roleIds.add(item.roleId);
                }
                codeParams.roleIds = roleIds;

                // May stay empty, since no check above requires a department.
                List<Integer> selectedDepartmentEntityList = new ArrayList<>();
                for (DepartmentEntity item : selectedDepartmentEntity) {
                    selectedDepartmentEntityList.add(item.deptId);
                }
                codeParams.deptIds = selectedDepartmentEntityList;
                codeParams.shareUsername  = username;
                codeParams.nameZh = name;
                presenter.createShareCode(codeParams);
                break;
            case R.id.result_layout:
                // Copies shareCode as it stands, passing the copied string resource alongside.
                ClipboardUtils.INSTANCE.copyToClipboard(shareCode, getString(R.string.copied));
                break;
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Two kinds of result arrive here: an ApiResponse tagged company-list-success, and the
        // plain String that createShareCode delivers.
        if (result instanceof ApiResponse) {
            ApiResponse response = (ApiResponse) result;
            if ("company-list-success".equals(response.tag)) {
                // Unchecked cast: data must be a List of CompanyEntity, or the loop below fails
                // with ClassCastException.
                List<CompanyEntity> list = (List<CompanyEntity>) response.data;
                if (ListUtils.isEmpty(list)) {
                    AppFacade.showMessageRes(null, R.string.no_company_data);
                    return;
                }
                // Picker labels follow list order, so the picked position indexes straight back
                // into list.
                String[] companyNames = new String[list.size()];
                int index = 0;
                for (CompanyEntity company : list) {
                    companyNames[index++] = company.companyName;
                }
                OptionPickerDialog dialog = new OptionPickerDialog(this, companyText.getText().toString(), Arrays.asList(companyNames), (position, option) -> {
                     selectEntity = list.get(position);
                     // Picking a different company, say id 5 after id 3, drops the roles and
                     // departments chosen under the old one; picking id 3 again keeps them.
                     if (companyId != selectEntity.id) {
                         selectedRoleEntity.clear();
                         selectedDepartmentEntity.clear();
                         roleText.setText("");
                         deptText.setText("");
                     }
                     companyId = selectEntity.id;
                    companyText.setText(selectEntity.companyName);
                });
                dialog.show();
                // Returns so an ApiResponse never reaches the String branch; ApiResponses with any
                // other tag fall through and match nothing.
                return;
            }
        }
       // Any String result is taken as the new share code and shown through the invite_hint_text
       // format.
       if (result instanceof String) {
            resultLayout.setVisibility(View.VISIBLE);
            shareCode = (String) result;
            inviteHintText.setText(getString(R.string.invite_hint_text, shareCode));
        }
    }
}
