/*
 * Holds, as compile-time String constants, one absolute HTTPS root, one absolute WebSocket address
 * and a long list of relative endpoint paths grouped loosely by feature area, with the grouping
 * marked only by blank lines and section comments. Most paths have the form controller/action with
 * no scheme or host, and Base_Url ends in a slash, so a path can follow it with no separator
 * added. The class has no methods and no mutable state; code reads the fields directly. Because
 * every field is a static final String initialised with a literal, Java copies each value into the
 * classes that read it at compile time.
 */
package com.lk.produce.core.http;

/**
 * Only static constants live here, so nothing depends on creating an instance; an edit to any
 * value takes effect in a referencing class only after that class is recompiled too, because the
 * compiler inlines constant Strings.
 */
public class Constonts {

    /**
     * Absolute root for the relative paths below. Its trailing slash lets an entry such as
     * Login_Url sit directly after it, giving the root followed by user/mobileLogin with exactly
     * one slash between the two parts. It carries an explicit port and a resource-server path
     * segment, so those stay fixed for every relative path too.
     */
    public static final String Base_Url = "https://api.example:8443/resource-server/";
    /**
     * Complete wss address that does not build on Base_Url: it has its own host and path, so
     * changing Base_Url leaves the socket endpoint where it is, and the reverse holds as well.
     */
    public static final String websocket_Url = "wss://ws.example/resource-alios/websocket/YOUR_WEBSOCKET_ID";//websocket地址

    /**
     * From here on each value is a relative path whose first segment names a server controller,
     * such as user, company or role. Being plain strings, a misspelt segment compiles fine and
     * only fails when a request is made.
     */
    public static final String Login_Url = "user/mobileLogin";//登陆
    public static final String LK_Company = "company/selectLkCompanyByPage";//公司列表
    public static final String LK_Role = "role/queryRoleByUserId";//角色
    public static final String HomePermit_Url = "user/getUserRoleModule";//角色权限
    /**
     * LK_Verifycode, LK_code and LK_reg all sit under lkMiniappShare, a different controller from
     * the verification paths at generate_code and generateByEmail, so the constant names alone do
     * not tell which prefix a code endpoint uses.
     */
    public static final String LK_Verifycode = "lkMiniappShare/getUsernameByShareCode";//验证码
    public static final String LK_FAKE_REG = "user/registUserByEmail";//邮箱注册
    public static final String Exit_Login = "user/exitLogin";//退出登陆
    public static final String LK_change_password = "user/updatePwd";//改变登陆密码
    public static final String LK_code = "lkMiniappShare/createShareCode";//获取验证码
    public static final String LK_reg = "lkMiniappShare/registerUserByShareCode";//注册新用户
    /**
     * generate_code and generateByEmail share the verification prefix and differ only in the
     * action segment.
     */
    public static final String generate_code = "verification/generate";//生成验证码
    public static final String generateByEmail = "verification/generateByEmail";//邮箱生成验证码
    public static final String app_update = "appVersion/selectAppVersion";//版本更新

    /**
     * Both forgotten-password paths sit under the user prefix, like the login, exit and
     * password-change paths above, rather than under verification.
     */
    public static final String reset_Pwd_Sender_Email = "user/resetPwdSenderEmail";//忘记密码-邮箱验证码
    public static final String reset_NewPwd_Pc = "user/resetNewPwdPc";//忘记密码-修改密码
    public static final String EMAIL_LOGIN = "user/emailLogin";//邮箱登录

    public static final String select_user_by_company = "user/selectUserByCompany";//同步所有用户

    //    生产看板
    public static final String machine_erp = "scheduling/selectMachineErp";//erp订单详情
    public static final String machine_order_progress = "scheduling/selectMachineOrderProgress";//erp进度详情
    public static final String machine_progress_define = "scheduling/selectSchedulingProsDefine";//再次处理项
    public static final String LK_go = "scheduling/queryDistrictsByPage";//筛选地区分页查询
    public static final String LK_go_add_districts = "scheduling/addDistricts";//筛选地区添加
    public static final String LK_deleteDistricts = "scheduling/deleteDistricts";//筛选地区删除
    public static final String LK_queryHkCameraFromEs = "hk/queryHkCameraFromEs";//摄像头分页查询
    public static final String LK_hk_updateHkCamera = "hk/updateHkCamera";//更新指定摄像头id对应摄像头编号状态

    public static final String LK_go_by_page = "scheduling/queryLkSchedulingByPage";//分页查询
    public static final String LK_go_by_take_picture = "scheduling/getMachineCodeByTakePicture";//拍照OCR识别
    public static final String LK_go_schedulingTakePicture = "scheduling/schedulingTakePicture";//上传拍摄照片
    public static final String LK_go_Detail = "scheduling/queryOrderDetailById";//详情
    public static final String LK_go_Detail_area_coding = "scheduling/queryContractInfoByOrderNo";//区域编码
    public static final String LK_go_machine_banner_take = "/scheduling/schedulingMachineTakePicture";//上传banner图片
    public static final String LK_go_delete_banner_pic = "scheduling/deleteMachinePicture";//删除banner对应的照片
    public static final String LK_go_deleteLkSchedulingById = "scheduling/deleteLkSchedulingById";//删除排产信息

    //    添加排产筛选词
    public static final String add_scheduling_filter = "filterCriteria/addLkFilterCriteria";//添加条件

    public static final String delete_scheduling_filter = "filterCriteria/batchDeleteLkFilterCriteriaTitle";//删除条件
    public static final String query_scheduling_filter = "filterCriteria/selectLkFilterCriteriaByPage";//查询条件列表

    public static final String update_scheduling_filter = "filterCriteria/updateLkFilterCriteria";//编辑项目名称

    //    项目编辑
    public static final String add_project = "project/addProject";//添加项目
    public static final String project_select_project = "project/selectProjectByPage";//查询项目列表
    public static final String update_project = "project/updateProject";//编辑项目名称
    public static final String delete_project = "project/deleteProject";//删除项目名称

    //    项目编码项信息
    public static final String add_project_detail = "project/addProjectDetail";//添加项目信息
    public static final String select_project_detail = "project/selectProjectDetailByPage";//查询项目信息列表
    public static final String update_project_info = "project/updateProjectDetail";//编辑项目信息名称

    //    项目成员
    public static final String add_project_user = "project/addProjectUser";//添加项目成员
    public static final String project_user_company = "project/selectProjectUserByPage";//查询项目成员列表
    public static final String update_project_user = "project/updateProjectUser";//编辑项目成员名称
    public static final String delete_project_user = "project/deleteProjectUser";//删除项目成员

    /**
     * The path sits under rankMachineInformation, like checkSerialNos through
     * selectRankStockByItemId below, not under scheduling, whatever the constant name suggests.
     */
    public static final String query_scheduling_list = "rankMachineInformation/selectMachineInformationByPage";

    //    二维码扫描项目
    public static final String project_scan_project = "project/scanProjectQrCode";//扫描二维码

    public static final String checkSerialNos = "rankMachineInformation/checkSerialNos";

    public static final String updateUserTableTitle = "rankMachineInformation/updateUserTableTitle";
    public static final String selectUserTableTitle = "rankMachineInformation/selectUserTableTitle";
    public static final String selectRankInfoBySeriesAndTonnagePage = "rankMachineInformation/selectRankInfoBySeriesAndTonnagePage";

    public static final String selectRankStockPage = "rankMachineInformation/selectRankStockPage";
    public static final String selectRankStockByItemId = "rankMachineInformation/selectRankStockByItemId";

    /**
     * Uses the item prefix, shared with query_daily_by_goatId, query_relate_goat, the
     * query_summary pair, selectItemObjTaskByPage and updateProjectItemSort further down.
     */
    public static final String deleteRelObj = "item/deleteRelObj";


//    统计页面
    public static final String LK_salary = "salary/selectNewSalaryByUsername";//查询个人薪资

    /**
     * The visit prefix entries (Visit_Record, add_Visit_Record, del_Visit_Record,
     * update_Visit_Record) are interleaved with the workProgress entries Submit_Goat and
     * update_Goat, so the line order does not follow the controllers.
     */
    public static final String Visit_Record = "visit/selectLkCompanVisitRecordsByPage";//分页查询拜访记录

    /**
     * The batch action batchAddWordProcessOjb differs from the single addWordProcessOjb held by
     * LK_addWordProcessOjb further down; the two are separate server actions, not aliases.
     */
    public static final String Submit_Goat = "workProgress/batchAddWordProcessOjb";//提交目标
    public static final String add_Visit_Record = "visit/addLkCompanVisitRecords";//添加拜访记录
    public static final String update_Goat = "workProgress/updateWordProcessObj";//编辑目标
    public static final String del_Visit_Record = "visit/deleteLkCompanVisitRecords";//删除拜访记录
    public static final String update_Visit_Record = "visit/updateLkCompanVisitRecords";//编辑拜访记录

    /**
     * Each of these three paths has its own prefix: userZhEn, aliCloudOss and nas.
     */
    public static final String getUserZhEnByUsername = "userZhEn/getUserZhEnByUsername";//获取用户中英文
    public static final String ossMultipartDownloadFile = "aliCloudOss/ossMultipartDownloadFile";//下载文件
    public static final String uploadNasFile = "nas/uploadNasFile";//上传文件

    public static final String LK_userupdateUserInfo = "user/updateUserInfo";//修改用户信息
    public static final String LK_getUserInfoByToken = "user/mobileGetUserInfoByToken";//获取用户信息
    /**
     * Shares the andriodIos prefix with umengBindToken; the prefix spelling must match the server
     * exactly, since only the string is sent.
     */
    public static final String LK_getAppOssToken = "andriodIos/getAppOssToken";//获取阿里Oss临时token

//    考勤审核模块
    public static final String dailyBrowList = "workProgress/selectMsgReaderByPage";//浏览情况&分页查询

    /**
     * The path sits under ssLogisticsManager, not attendance, although it is grouped with the
     * attendance entry LK_checking_status.
     */
    public static final String addCheckOutApply = "ssLogisticsManager/addCheckOutApply";//补卡/设置当天排班,通办申请
    public static final String LK_checking_status = "attendance/updateUserAttendanceStatus";//异常数据申请&修改

    /**
     * The productShoppingCart prefix covers these six entries and also addProToShoppingCart and
     * shoppingCartSettle much further down.
     */
    public static final String queryProductShoppingCartByPage = "productShoppingCart/queryProductShoppingCartByPage";//购物车分页查询
    public static final String deleteBathShoppingCartProduct = "productShoppingCart/deleteBathShoppingCartProduct";//批量删除购物车产品
    public static final String updateShoppingCartProductCount = "productShoppingCart/updateShoppingCartProductCount";//修改购物车产品数量
    public static final String sumShoppingCartProductPrices = "productShoppingCart/sumShoppingCartProductPrices";//购物车产品总价
    public static final String selectPurchaseRecords = "productShoppingCart/selectPurchaseRecords";//购买记录
    public static final String selectUserPurchaseRecords = "productShoppingCart/selectUserPurchaseRecords";//用户购买记录

    public static final String queryProductInfoByPage = "product/queryProductInfoByPage";//产品分页查询

    /**
     * First of many erpApprove paths; most of the others are grouped from
     * selectCurrentUserProductionApprova onward, with addShipmentApprove and
     * selectErpProdShipmenDetail placed separately.
     */
    public static final String addProdShipmentApproveProcess = "erpApprove/addProdShipmentApproveProcess";//申请审批条
    public static final String LK_addWordProcessOjb = "workProgress/addWordProcessOjb";//添加新的工作目标
    public static final String update_daily = "workProgress/updateWordProcessMsg";//编辑日报
    /**
     * submit_Daily uses the batch action batchAddWordProcessMsg, while LK_work_people_add uses the
     * single addWordProcessMsg.
     */
    public static final String submit_Daily = "workProgress/batchAddWordProcessMsg";//提交日报
    public static final String daily_detail = "workProgress/selectWordProcessMsgDetail";//查询工作内容
    public static final String addComment = "workProgress/commentWorkProgressMsg";//日报评论
    public static final String deleteComment = "workProgress/deleteComment";//删除评论

    public static final String selectLkWorkProgressRecordsByUserId = "workProgress/selectLkWorkProgressRecordsByUserId";//工作目标


    /**
     * This path and LK_department use the dept prefix, not workProgress, although both sit inside
     * the work-progress block.
     */
    public static final String LK_work_username = "dept/selectMembersByDeptId";//工作目标人员
    public static final String LK_work_dele = "workProgress/deleteWordProcessObj";//删除工作目标
    public static final String LK_work_UpMove = "workProgress/updateObjOrder";//移动工作目标
    public static final String LK_work_UpDate = "workProgress/selectWordProcessOjbById";//修改工作目标
    public static final String LK_work_user_work = "workProgress/selectWordProcessByPage";//工作目标内容查询
    /**
     * Same string as LK_clock_ALL_DEPARTMENT. They are two separate constants, so editing one
     * leaves code that reads the other on the old path.
     */
    public static final String LK_department = "dept/selectDeptAll";//部门
    /**
     * Same string as selectWordProcessMsg further down; the two constants are independent copies
     * of the value.
     */
    public static final String LK_work_people = "workProgress/selectWordProcessMsg";//日报内容查询
    public static final String LK_work_people_add = "workProgress/addWordProcessMsg";//日报内容添加
    /**
     * Same string as deleteWordProcessMsg further down; changing either one alone splits them.
     */
    public static final String LK_work_deleteWordProcessMsg = "workProgress/deleteWordProcessMsg";//删除日报内容
    public static final String LK_work_workProgress_selectWordProcessUnReadMsgCount = "workProgress/selectWordProcessUnReadMsgCount";//查询个人日报内容数量提示
    public static final String LK_work_workProgress_selectDeptUserUnReadMsgCount = "workProgress/selectDeptUserUnReadMsgCount";//查询个人中部门未读提示

    /**
     * sysFile, qr and sysFileSearchLog are three distinct prefixes in this block; the LK_data
     * names do not follow one prefix, e.g. LK_data_select_ppt is qr while LK_data_delete is
     * sysFileSearchLog.
     */
    public static final String LK_complie_commit = "sysFile/updateFileLabel";//文件更新
    public static final String LK_complie = "sysFile/selectById";//查询文件详情
    public static final String LK_capture_code = "qr/getQrCode";//获取二维码图片
    public static final String LK_capture = "qr/addFileUrlByCodeAndId";//添加二维码
    public static final String LK_data_select_ppt = "qr/queryQrCodes";//二维码图片查询
    public static final String LK_flush_ppt = "qr/flushQrCode";//刷新二维码图片
    public static final String LK_data_select_select = "sysFileSearchLog/querySysFileSearchLogWchat";//热搜
    public static final String LK_hot_search = "sysFileSearchLog/queryHotSysFileSearchLog";//热搜列表
    public static final String LK_data_delete = "sysFileSearchLog/deleteSysFileSearchLogByKeyWord";//清除历史搜索记录

    /**
     * The two clock entries use the check prefix while LK_checking uses attendance, so clock
     * records and attendance queries reach different controllers.
     */
    public static final String LK_clock_detail = "check/selectUserCheckDataByPage";//打卡记录详情
    public static final String LK_clock = "check/selectUserCheckCount";//查询打卡信息
    public static final String LK_checking = "attendance/queryUserAttendanceByUserIdAndPage";//考勤查询

    public static final String LK_clock_ALL_DEPARTMENT = "dept/selectDeptAll";//查全部部门
    /**
     * LK_data_select_num and LK_data_select hold the identical es path; only querySearchDocForAgg
     * reaches a different action.
     */
    public static final String LK_data_select_num = "es/querySearchDoc";//查询all
    public static final String LK_data_select = "es/querySearchDoc";//查询
    public static final String querySearchDocForAgg = "es/querySearchDocForAgg";//聚合查询

    /**
     * These two paths have more segments than the rest and start with api, but they are still
     * relative and still end up after Base_Url's resource-server segment if joined the same way as
     * the others.
     */
    public static final String LK_selectChannelStatus = "api/v1/stream/selectChannelStatus";//批量查询通道信息
    public static final String LK_hk_live_update_info = "api/device/query/channel/update";//监控在线状态推送取消

    public static final String LK_query_module_by_companyId = "company/queryModuleByCompanyId";// 根据公司id查询公司模块
    /**
     * Same string as selectSysDicByDicTypeId further down; both are independent constants.
     */
    public static final String LK_selectSysDic = "sysDic/selectSysDicByDicTypeId";//查询数据字典分页
    public static final String LK_selectHkImageByPage = "hk/selectHkImageByPage";//查询监控图片信息

    /**
     * All three entries share the userRegister prefix; Wechat_deleteOpenId is the only one of them
     * whose action removes data.
     */
    public static final String Wechat_login = "userRegister/getUserInfoByOpenIdForApp";//微信登录接口
    public static final String Wechat_deleteOpenId = "userRegister/deleteOpenId";//删除微信openId
    public static final String Wechat_bind_user_info = "userRegister/getUserInfoByOpenIdAndUsernameForApp";//绑定用户信息

    /**
     * Same andriodIos prefix as LK_getAppOssToken.
     */
    public static final String umengBindToken = "andriodIos/bindDeviceToken";//友盟推送绑定

    /**
     * The approve prefix here is a different controller from erpApprove, which the approval-flow
     * paths below use.
     */
    public static final String create_project_no = "approve/createNo";//生成编号
    public static final String selectApprovalNodeNames = "approve/selectApprovalNodeNames";//查询审批节点名称
    public static final String guanyuanUrl = "lkGuanyuanBiUserMapping/getNoLoginUrl";//获取观远bi地址

    //    执行排序
    public static final String updateTaskSort = "workProgress/updateTaskSort";//任务看板拖动排序
    public static final String updateObjSort = "workProgress/updateObjSort";//目标重排序
    public static final String query_daily_by_goatId = "item/selectLkWorkProgressRecordsByObjId";//查询目标详情
    public static final String query_relate_goat = "item/selectRelObj";//查询相关目标
    public static final String query_summary = "item/selectLkWorkProgressItemObjs";//查询总结目标
    /**
     * Differs from query_summary only by the Cache suffix on the action; the two strings are
     * separate endpoints even though their comments match.
     */
    public static final String query_summary_cache = "item/selectLkWorkProgressItemObjsCache";//查询总结目标
    public static final String selectItemObjTaskByPage = "item/selectItemObjTaskByPage";//根据产品objId查询任务列表信息
    public static final String updateProjectItemSort = "item/updateItemSort";//产品移动
    public static final String updateTaskStatus = "workProgress/updateWordProcessTaskStatus";//修改任务状态
    public static final String relateObj = "workProgress/relateObj";//产品目标创建

    //    下拉
    public static final String selectLkSysMangerByPage = "lkSysManger/selectLkSysMangerByPage";//宿管主页
    /**
     * The erpApprove prefix runs from here through selectProdShipmentApproveByPage;
     * selectLkSysMangerByPage above it uses lkSysManger instead.
     */
    public static final String selectCurrentUserProductionApprova = "erpApprove/selectCurrentUserProductionApprova";//审批流
    public static final String selectApproveRecords = "erpApprove/selectApproveRecords";//审批流
    public static final String backUpApproveData = "erpApprove/backUpApproveData";//驳回
    public static final String approveProShipNode = "erpApprove/approveProShipNode";//审批流审批操作
    public static final String onceAgainApproveProd = "erpApprove/onceAgainApproveProd";//投产审批流二次申请
    public static final String splitApprovedProd = "erpApprove/splitApprovedProd";//投产审批流拆分
    public static final String approveSelect = "erpApprove/approveSelect";//审批查询
    public static final String stepNextNode = "erpApprove/stepNextNode";//审批流下一节点
    public static final String selectHistoryApproveByPage = "erpApprove/selectHistoryApproveByPage";//历史审批分页查询
    public static final String selectHistoryApproveDetail = "erpApprove/selectHistoryApproveDetail";//历史审批详情

    public static final String selectProdShipmentApproveProcessById = "erpApprove/selectProdShipmentApproveProcessById";//投产修改信息
    public static final String editApproveUpdateInfo = "erpApprove/editApproveUpdateInfo";//投产修改信息
    public static final String selectApproveUpdateDetail = "erpApprove/selectApproveUpdateDetail";//投产修改信息回显
    public static final String selectProdShipmentApproveByPage = "erpApprove/selectProdShipmentApproveByPage";//投产审批流分页查询

//    自定义脚本
    public static final String Clark_uploadScriptSet = "rpaapi/uploadScriptSet";//文件上传
    public static final String Clark_getOpt = "rpaapi/getCommands";//查询命令
    /**
     * The only relative path in the class that ends with a slash, so anything appended to it
     * directly becomes a further path segment.
     */
    public static final String Clark_moveTo_result = "rpaapi/resultCoordinate/";//坐标结果
    public static final String Clark_add_custom_script = "rpaapi/addScriptSet";//添加脚本
    public static final String Clark_clear = "rpaapi/clearMassege";//清空历史记录
    public static final String Clark_delete_custom_script = "rpaapi/DeleteScriptSetData";//删除脚本
    public static final String Clark_query_script_content = "rpaapi/getScriptSetData";//脚本内容查询
    public static final String Clark_getIntegrationScriptList = "rpaapi/getIntegrationScriptList";//查询脚本列表接口
    public static final String Clark_getUserList = "rpaapi/getUserList";//查询登录人列表
    public static final String Clark_getParameter = "rpaapi/getParameter";//查询脚本参数
    public static final String Clark_sendScript = "rpaapi/senderMaseege";//发送脚本
    public static final String Clark_getHistoryMeseeage = "rpaapi/getHistoryMeseeage";//查询历史消息
    public static final String Clark_getComputerImage = "rpaapi/getComputerImage";//查询截屏图片
    /**
     * erpDieCastingQuotationTonnage_select and selectList hold the identical string; they are
     * independent constants.
     */
    public static final String erpDieCastingQuotationTonnage_select = "erpDieCastingQuotationTonnage/selectList";//机型吨位
    public static final String selectList = "erpDieCastingQuotationTonnage/selectList";//机型吨位
    /**
     * The lkCommon prefix is shared with common_uploadApkFile and common_loadByType further down.
     */
    public static final String common_insert = "lkCommon/insert";//报价单提交
    public static final String selectSsLogisticsManagerDormMembersByPage = "ssLogisticsManager/selectSsLogisticsManagerDormMembersByPage";//（电脑网页）成员管理 信移动端宿管成员列表一致



    //    宿舍申请
    public static final String updateSsLogisticsManagerDormApply = "ssLogisticsManager/updateSsLogisticsManagerDormApply";//
    public static final String selectSsLogisticsManagerDormApplyById = "ssLogisticsManager/selectSsLogisticsManagerDormApplyById";//宿舍申请详情
    public static final String selectSsLogisticsManagerDormApplyByPage = "ssLogisticsManager/selectSsLogisticsManagerDormApplyByPage";//宿舍申请分页
    public static final String selectDormMemberInfo = "ssLogisticsManager/selectDormMemberInfo";//用于（电脑网页）请假申请功能—现有藕城大洲片区的用户填写手机号查询床位信息用于显示在申请页面上
    public static final String selectSsLogisticsManagerDormBuilding = "ssLogisticsManager/selectSsLogisticsManagerDormBuilding";//宿舍主页

    public static final String selectSsLogisticsManagerDormRoomByPage = "ssLogisticsManager/selectSsLogisticsManagerDormRoomByPage";//宿舍主页
    public static final String addAnnouncement = "ssLogisticsManager/addAnnouncement";//添加公告
    public static final String deleteAnnouncement = "ssLogisticsManager/deleteAnnouncement";//删除公告
    public static final String updateAnnouncement = "ssLogisticsManager/updateAnnouncement";//宿舍管理
    public static final String selectAnnouncementDetailById = "ssLogisticsManager/selectAnnouncementDetailById";//宿舍管理
    public static final String updateDormRoombed = "ssLogisticsManager/updateDormRoombed";//宿舍主页
    public static final String selectAnnouncementByPage = "ssLogisticsManager/selectAnnouncementByPage";//宿舍主页
    public static final String selecDormRoomByPage = "ssLogisticsManager/selecDormRoomByPage";//宿舍成员

    /**
     * The nas prefix is shared with uploadNasFile above.
     */
    public static final String selectNasNewFiles = "nas/selectNasNewFiles";//资料<主页
    public static final String selectRelateUser = "/relateUser/selectRelateUser";//日报绑定

    /**
     * The staff-canteen entries all use ssLogisticsManager; the add path and the separate approve
     * path differ only by the Approve suffix on the action.
     */
    public static final String selectStaffCanteenApplyById = "ssLogisticsManager/selectStaffCanteenApplyById";//员工餐厅详情
    public static final String selectStaffCanteenApplyByPage = "ssLogisticsManager/selectStaffCanteenApplyByPage";//员工餐厅分页
    public static final String updateSsLogisticsManagerStaffCanteenApply = "ssLogisticsManager/updateSsLogisticsManagerStaffCanteenApply";//员工餐厅修改
    public static final String addcancelStaffCanteenApply = "ssLogisticsManager/addcancelStaffCanteenApply";//申请取消员工餐厅
    public static final String addSsLogisticsManagerStaffCanteenApply = "ssLogisticsManager/addSsLogisticsManagerStaffCanteenApply";//添加员工食堂
    public static final String addSsLogisticsManagerStaffCanteenApplyApprove = "ssLogisticsManager/addSsLogisticsManagerStaffCanteenApplyApprove";//添加审批
    public static final String selectStaffCanteenApplyDatesByPage = "ssLogisticsManager/selectStaffCanteenApplyDatesByPage";//获取取消日期
    public static final String selectStaffCanteenMealByPage = "ssLogisticsManager/selectStaffCanteenMealByPage";//查询用餐标准与价格


    /**
     * Both entries carry the DormApply action stem, like the dormitory paths above, under the same
     * ssLogisticsManager prefix.
     */
    public static final String addSsLogisticsManagerDormApply = "ssLogisticsManager/addSsLogisticsManagerDormApply";//请假申请-添加申请
    public static final String addSsLogisticsManagerDormApplyApprover = "ssLogisticsManager/addSsLogisticsManagerDormApplyApprover";//请假申请-分页查询获取审批人数据

    //报价单
    public static final String selectSearchItemByPage = "erpDic/selectSearchItemByPage";//机型（分页）
    public static final String erpDieCastingQuotationAddressBook = "erpDieCastingQuotationAddressBook/page";//通讯录（分页）
    public static final String ErpDieCastingQuotationOrder_page = "ErpDieCastingQuotationOrder/page";//综合订单（分页）
    public static final String common_uploadApkFile = "lkCommon/uploadApkFile";//上传apk文件
    public static final String common_loadByType = "lkCommon/loadByType";//加载上传apk文件
    public static final String selectErpDieCastingQuotationMachine = "erpDieCastingQuotationMachine/selectErpDieCastingQuotationMachine";//报价机型查询


    /**
     * Uses erpApprove like the approval-flow block above, although it sits among the quotation
     * entries.
     */
    public static final String addShipmentApprove = "erpApprove/addShipmentApprove";//投产修改信息


    /**
     * The fileRoleRelation prefix appears only here in the class.
     */
    public static final String fileRoleRelation = "fileRoleRelation/load";//

    /**
     * Path segments are case-sensitive under the URI standard, so the capital E in
     * ErpDieCastingQuotationOrder must match the server mapping exactly;
     * erpDieCastingQuotationOrderCart and erpDieCastingQuotationTonnage start lowercase and are
     * different segments.
     */
    public static final String ErpDieCastingQuotationOrder_breakOrder = "ErpDieCastingQuotationOrder/breakOrder";//拆单
    public static final String ErpDieCastingQuotationOrder_mergeOder = "ErpDieCastingQuotationOrder/mergeOder";//合单
    public static final String ErpDieCastingQuotationOrder_bindCustom = "ErpDieCastingQuotationOrder/bindingCustomer";//绑定客户
    public static final String ErpDieCastingQuotationOrder_delete = "ErpDieCastingQuotationOrder/delete";//删除综合订单
    public static final String ErpDieCastingQuotationOrder_mergeDelete = "ErpDieCastingQuotationOrder/mergeDelete";//删除合并订单
    public static final String ErpDieCastingQuotationOrder_edit = "ErpDieCastingQuotationOrder/edit";//编辑综合订单
    /**
     * The value uses the erpDieCastingQuotationOrderCart prefix, not ErpDieCastingQuotationOrder,
     * despite the constant name.
     */
    public static final String ErpDieCastingQuotationOrder_insert = "erpDieCastingQuotationOrderCart/insert";//添加
    public static final String ErpDieCastingQuotationOption = "ErpDieCastingQuotationOption/list";//机型附加项（条件查询）
    public static final String listByCondition = "ErpDieCastingQuotationOption/listByCondition";//机型附加项按条件查询
    public static final String ErpDieCastingQuotationOrder_append = "ErpDieCastingQuotationOrder/append";//合并保存
    public static final String ErpDieCastingQuotationOrder_addQty = "ErpDieCastingQuotationOrder/addQty";//添加赠送产品数量
    public static final String ErpDieCastingQuotationOrder_addLine = "ErpDieCastingQuotationOrder/addLine";//添加
    /**
     * Same ErpDieCastingQuotationOrder prefix as ErpDieCastingQuotationOrder_addLine; the next
     * entry deletes through the lowercase cart controller instead.
     */
    public static final String removeLine = "ErpDieCastingQuotationOrder/removeLine";//删除
    public static final String erpDieCastingQuotationOrderCart_delete = "erpDieCastingQuotationOrderCart/delete";//删除
    /**
     * The ErpDieCastingQuotationPreOrder prefix covers insert, load, clear, clearPlus and edit, a
     * controller separate from both the order and the cart.
     */
    public static final String ErpDieCastingQuotationPreOrder_insert = "ErpDieCastingQuotationPreOrder/insert";//合并查询
    public static final String ErpDieCastingQuotationPreOrder_load = "ErpDieCastingQuotationPreOrder/load";//合并查询
    public static final String ErpDieCastingQuotationPreOrder_clear = "ErpDieCastingQuotationPreOrder/clear";//清除合并
    public static final String ErpDieCastingQuotationPreOrder_clearPlus= "ErpDieCastingQuotationPreOrder/clearPlus";//全部清除合并
    public static final String ErpDieCastingQuotationPreOrder_edit = "ErpDieCastingQuotationPreOrder/edit";//修改合单
    public static final String erpDieCastingQuotationOrderCart_page = "erpDieCastingQuotationOrderCart/page";//将要合并订单
    public static final String ErpDieCastingQuotationOrder_settle = "ErpDieCastingQuotationOrder/settlement";//综合订单发送邮件
    /**
     * Uses fileRoleDictionary; the three entries after it use lkCorporateArchiveCenterLabels and
     * lkCorporateArchiveCenter, two distinct prefixes.
     */
    public static final String category_list = "fileRoleDictionary/page";//项目列表
    public static final String lkCorporateArchiveCenterLabels = "lkCorporateArchiveCenterLabels/page";//标签管理
    public static final String lkCorporateArchiveCenter_edt = "lkCorporateArchiveCenter/edit";//标签管理
    public static final String selectFromEsByPage = "lkCorporateArchiveCenter/selectFromEsByPage";//标签管理



    /**
     * lkFinancial and lkProfit are separate prefixes; selectLkFinancialNew further down shares
     * lkFinancial.
     */
    public static final String selectLkFinancialByPage = "lkFinancial/selectLkFinancialByPage";//账户分页
    public static final String profit_loss_info = "lkProfit/selectProfitByPage";//利润表

    /**
     * Whether an entry is daily or monthly is set by the action text, not by one suffix rule: both
     * bank entries end in ByDate, while the department pair ends in ByDate and ByMonth.
     */
    public static final String cash_money_type_day = "fund/selectBankEveryDaliyFundByDate";//银行每日资金
    public static final String cash_money_type_month = "fund/selectBankEveryMonthFundByDate";//银行每月资金
    public static final String cash_money_type_department_day = "fund/selectDeptMentFundByDate";//部门每日资金
    public static final String cash_money_type_department_month = "fund/selectDeptMentFundByMonth";//部门每月资金
    public static final String cash_money_dept_fund_day = "fund/selectDeptMentDailyFundByDate";//部门资金汇总——每日
    public static final String cash_money_type_category_day = "fund/selectClassFicationFundByDate";//收支分类汇总——每日
    public static final String cash_money_dept_fund_month = "fund/selectDeptMentMonthFundByDate";//部门资金汇总——每月
    public static final String cash_money_type_category_month = "fund/selectClassFicationFundByMonth";//收支分类汇总——每月
    public static final String cash_money_one_dept_fund_day = "fund/selectFundByDateAndDepartment";//单个部门资金——每日
    public static final String cash_money_one_dept_fund_month = "fund/selectFundByMonthAndDepartment";//单个部门资金——每月
    public static final String selectAbstractByDateAndDepartment = "fund/selectAbstractByDateAndDepartment";//部门摘要——每日
    public static final String selectAbstractByMonthAndDepartment = "fund/selectAbstractByMonthAndDepartment";//部门摘要——每月
    public static final String selectFundByDatesAndClassFication = "fund/selectFundByDatesAndClassFication";//收支分类
    public static final String selectFundDetailByMonthAndClassFication = "fund/selectFundDetailByMonthAndClassFication";//收支分类详情
    /**
     * selectFundByDeptMentAndDates and selectFundByMonthAndDeptMent share a comment but are
     * separate fund actions.
     */
    public static final String selectFundByDeptMentAndDates = "fund/selectFundByDeptMentAndDates";//部门资金明细
    public static final String selectFundByMonthAndDeptMent = "fund/selectFundByMonthAndDeptMent";//部门资金明细

    public static final String selectLkFinancialNew = "lkFinancial/selectLkFinancialNew";//流水账
    public static final String selectSalesRanking = "erp/selectSalesRanking";//销售排行
    public static final String selectUserSalesCompanys = "erp/selectUserSalesCompanys";//获取当前用户负责客户
    /**
     * selectCustomerByAuthorityPage uses the erp prefix while selectCustomerByPage uses erpDic, so
     * the two customer queries reach different controllers.
     */
    public static final String selectCustomerByAuthorityPage = "erp/selectCustomerByAuthorityPage";//综合订单主页界面-查询客户
    public static final String selectCustomerByPage = "erpDic/selectCustomerByPage";//综合订单主页界面-查询客户
    public static final String selectErpOrderSalesStatstic = "erp/selectErpOrderSalesStatstic";//销售统计
    public static final String selectHistorycals = "erp/selectHistorycals";//历史计算器
    public static final String selectErpOrderByOrderId = "erp/selectErpOrderByOrderId";//订单详情
    public static final String selectErpOrderDetailByOrderId = "erp/selectErpOrderDetailByOrderId";//订单内机型详情
    public static final String selectErpFilesByOrderNo = "erp/selectErpFilesByOrderNo";//订单附件列表
    public static final String selectItemShipmentDetails = "erp/selectItemShipmentDetails";//机器详情
    public static final String downloadErpSalesOrders = "erp/downloadErpSalesOrders";//下载销售统计数据
    public static final String selectErpOrderByOrderNo = "erp/selectErpOrderByOrderNo";//根据订单编号查询订单信息
    public static final String selectMainMachinePaymentTerms = "erp/selectMainMachinePaymentTerms";//主机付款条款
    /**
     * The action in the value is selectMainMachineCusotmerRecords, which differs from the constant
     * name; the string is what gets requested.
     */
    public static final String selectMainMachineSalesPrices = "erp/selectMainMachineCusotmerRecords";//主机客户销售记录
    public static final String selectErpCharRooms = "erp/selectErpCharRooms";//查询聊天室
    public static final String addErpCharRooms = "erp/addErpCharRooms";//添加聊天室
    public static final String selectByOrderNo = "erpRecoveryRateReport/selectByOrderNo";//根据订单编号查询回收率报表
    /**
     * Both log entries use the log prefix, which appears nowhere else in the class.
     */
    public static final String statisticsUserLoginLog = "log/statisticsUserLoginLog";//查询五十天内统计登录人员成功登录记录
    public static final String selectLoginLogByUserId = "log/selectLoginLogByUserId";//查询某个时间的登录日志

    public static final String selectSalesCompanys = "erpDic/selectSalesCompanys";//获取客户信息

    public static final String selectHistorycalsDetailRecord = "erp/selectHistorycalsDetailRecord";//历史机器详情记录
    public static final String selectStatus = "erpDic/selectStatus";//机型审核状态
    /**
     * The userMsgRecord prefix covers these read-state entries and updateUnReadDailyReportToRead
     * further down.
     */
    public static final String selectUnReadCommentsAndObjs = "userMsgRecord/selectUnReadCommentsAndObjs";//任务未读
    public static final String updateDaliyReportCommentRead = "userMsgRecord/updateDaliyReportCommentRead";//评论点击查看
    public static final String selectUnReadObjCount = "userMsgRecord/selectUnReadCount";//任务未读
    public static final String uploadObjRead = "userMsgRecord/updateUnReadToRead";//未读去已读
    public static final String addProToShoppingCart = "productShoppingCart/addProToShoppingCart";//添加历史机器到购物车
    public static final String selectCustomerDetailByCustomerId = "erp/selectCustomerDetailByCustomerId";//客户详情
    /**
     * These download and edit entries are back on the capital-E ErpDieCastingQuotationOrder
     * prefix, mixed with productShoppingCart entries.
     */
    public static final String editDiscountAmountOrMachineQty = "ErpDieCastingQuotationOrder/editDiscountAmountOrMachineQty";//续单
    public static final String downloadOrderPdfUrl = "ErpDieCastingQuotationOrder/downloadOrderPdfUrl";//生成Url
    public static final String shoppingCartSettle = "productShoppingCart/shoppingCartSettle";//添加购物车数据到关联数据库
    public static final String downloadOrderPdfByTemplateUrl = "ErpDieCastingQuotationOrder/downloadOrderPdfByTemplateUrl";//生成模板Url
    public static final String selectHistorycalsDetail = "erp/selectHistorycalsDetail";//历史机器详情
    public static final String selectItemAndObjByPage = "workProgress/selectItemAndObjByPage";//根据产品objId查询目标列表信息
    public static final String selectUserDeptAndUsersByPage = "/workProgress/selectUserDeptAndUsersByPage";//目标添加查找各部门及成员

    public static final String addSelectMsgReader = "/workProgress/addSelectMsgReader";//日报添加阅读人
    public static final String selectWordProcessMsg = "workProgress/selectWordProcessMsg";//日报内容查询
    public static final String getDailyById = "/workProgress/selectCurMsgAndComment";//执行汇报主页
    public static final String deleteWordProcessMsg = "workProgress/deleteWordProcessMsg";//删除日报

    /**
     * Both entries use erpApprove; the dictionary lookups that follow switch to erpDic and sysDic.
     */
    public static final String selectErpProdShipmenDetail = "erpApprove/selectErpProdShipmenDetail";//获取订单详情
    public static final String updateErpProdShipment = "erpApprove/updateErpProdShipment";//审批流备用
    /**
     * The erpDic prefix runs through selectErpContratSigningCompanyByPage, apart from
     * selectSysDicByDicTypeId and selectProdShipOrderInfo, which use sysDic and erpApprove.
     */
    public static final String selectOrderTypes = "erpDic/selectOrderTypes";//工单类型
    public static final String selectErpOrderFileTypes = "erpDic/selectErpOrderFileTypes";//附件类型
    public static final String selectSysDicByDicTypeId = "sysDic/selectSysDicByDicTypeId";//根据dicTypeId获取数据列表
    public static final String selectProdShipOrderInfo = "erpApprove/selectProdShipOrderInfo";//通过机型主订单更新关联关系
    public static final String selectErpSalesByPage = "erpDic/selectErpSalesByPage";//销售负责人
    public static final String selectErpSalesBigAreasByPage = "erpDic/selectErpSalesBigAreasByPage";//销售大区
    public static final String selectErpSalesDepartments = "erpDic/selectErpSalesDepartments";//负责人部门
    public static final String selectErpProductCompanies = "erpDic/selectErpProductCompanies";//所属公司
    public static final String selectErpCurrencies = "erpDic/selectErpCurrencies";//货币类型
    public static final String selectErpShipmentTerms = "erpDic/selectErpShipmentTerms";//贸易条款
    public static final String selectErpCountriesByPage = "erpDic/selectErpCountriesByPage";//出口地区
    public static final String selectErpContratSigningCompanyByPage = "erpDic/selectErpContratSigningCompanyByPage";//合同签约公司

    //    金属信息
    public static final String selectMetalInfo = "surround/selectMetalInfo";//金属信息
    public static final String selectMetalInfoDetailByPage = "surround/selectMetalInfoDetailByPage";//金属信息详情分页
    public static final String select_metal_count = "surround/selectMetalInfoDetailCount";//金属信息详情数量

    //    订单报告
    public static final String getPermissionByCurrentUser = "smOrder/getPermissionByCurrentUser";//获取当前用户权限
    public static final String smOrderDetail_page = "smOrderDetail/page";//订单明细分页
    public static final String smOrderReport_page = "smOrderReport/page";//订单报告分页
    public static final String submitReport = "smOrderReport/submitReport";//提交报告

    /**
     * get_chat_history uses the ekb prefix with an underscore-style action; the session and
     * model-type entries all use aiUserSession.
     */
    public static final String get_chat_history = "ekb/get_chat_history";// AI聊天记录表
    public static final String selectSessionByUserId =  "aiUserSession/selectSessionByUserId";//根据用户查询会话
    public static final String addSession =  "aiUserSession/addSession";//添加会话
    public static final String updateSession =  "aiUserSession/updateSession";//修改会话
    public static final String deleteSession =  "aiUserSession/deleteSession";//删除会话
    public static final String selectAiUserModelType = "aiUserSession/selectAiUserModelType";//查询AI模型类型
    public static final String addAiUserModelType = "aiUserSession/addAiUserModelType";//添加AI模型类型

    /**
     * The okrProject prefix covers every OKR entry from here to the end of the class.
     */
    public static final String selectOkrObjFirst = "okrProject/selectOkrObjFirst";//OKR查询一级目标列表
    public static final String selectOkrProjectByPage = "okrProject/selectOkrProjectByPage";//分页查询项目表
    public static final String addOkrObjFirst = "okrProject/addOkrObjFirst";//OKR一级目录新增
    public static final String updateOkrObjFirst = "okrProject/updateOkrObjFirst";//OKR一级目录修改

    public static final String updateUnReadDailyReportToRead = "userMsgRecord/updateUnReadDailyReportToRead";//未读日报去已读

    /**
     * The action starts with a capital S, unlike the other okrProject actions; since path matching
     * is case-sensitive, it must stay as written.
     */
    public static final String SelectCommentsByPage = "okrProject/SelectCommentsByPage";//根据批示对象id（任务id）查询
    public static final String commentFirstObj = "okrProject/commentFirstObj";//OKR一级目录新增评论
    public static final String updatecomment = "okrProject/updatecomment";//OKR一级目录修改评论
    public static final String deleteComments = "okrProject/deleteComments";//OKR一级目录删除评论
    public static final String deleteOkrObjFirst = "okrProject/deleteOkrObjFirst";//OKR一级目录删除

    /**
     * The last okrProject entries: a search, an ordering change and a cache query, each a separate
     * action under the same controller.
     */
    public static final String relatePartySelectOkrProjectByPage = "okrProject/relatePartySelectOkrProjectByPage";//项目搜索
    public static final String changeOrder = "okrProject/changeOrder";//项目次序变更
    public static final String selectOkrProjectCache = "okrProject/selectOkrProjectCache";//项目缓存

}
