/*
 * Camera device record with id, type, department, title, label, network address, login and channel
 * fields, exposed through plain getters and setters and an all-field constructor. It is not
 * Parcelable, and it types port, channel, grade, creation time and creator as Object, unlike
 * GoCameraEntity.DataDTO, which stores them as Strings.
 */
package com.lk.produce.function.camera.entity;

public class DataDTO {
    private int id;
    private int hkType;
    private String hkId;
    private int deptId;
    private int ballCamera;
    private String hkTitle;
    private String hkLabel;
    private String hkIp;
    /**
     * Declared as Object, so this field holds whatever value is assigned or deserialized, and
     * callers must check its type before they use it as text or as a number.
     */
    private Object hkPort;
    private String account;
    private String pwd;
    private Object channel;
    private int status;
    private Object hkGrade;
    private Object createTm;
    private Object creator;
    private String modifyTm;
    private String modifier;

    /**
     * Leaves the int fields at 0 and the reference fields at null; values then come from the
     * setters or from field-by-field population.
     */
    public DataDTO() {
    }

    public String getAccount() {
        return this.account;
    }

    public int getBallCamera() {
        return this.ballCamera;
    }

    /**
     * Returns Object, so callers have to cast or convert it; when nothing was set the value is
     * null.
     */
    public Object getChannel() {
        return this.channel;
    }

    /**
     * Creation time is typed Object, while modifyTm is a String; the two are read differently.
     */
    public Object getCreateTm() {
        return this.createTm;
    }

    public Object getCreator() {
        return this.creator;
    }

    public int getDeptId() {
        return this.deptId;
    }

    public Object getHkGrade() {
        return this.hkGrade;
    }

    public String getHkId() {
        return this.hkId;
    }

    public String getHkIp() {
        return this.hkIp;
    }

    public String getHkLabel() {
        return this.hkLabel;
    }

    public Object getHkPort() {
        return this.hkPort;
    }

    public String getHkTitle() {
        return this.hkTitle;
    }

    public int getHkType() {
        return this.hkType;
    }

    public int getId() {
        return this.id;
    }

    public String getModifier() {
        return this.modifier;
    }

    public String getModifyTm() {
        return this.modifyTm;
    }

    public String getPwd() {
        return this.pwd;
    }

    public int getStatus() {
        return this.status;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setBallCamera(int ballCamera) {
        this.ballCamera = ballCamera;
    }

    /**
     * Accepts any object, so the stored type depends on the caller.
     */
    public void setChannel(Object channel) {
        this.channel = channel;
    }

    public void setCreateTm(Object createTm) {
        this.createTm = createTm;
    }

    public void setCreator(Object creator) {
        this.creator = creator;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public void setHkGrade(Object hkGrade) {
        this.hkGrade = hkGrade;
    }

    public void setHkId(String hkId) {
        this.hkId = hkId;
    }

    public void setHkIp(String hkIp) {
        this.hkIp = hkIp;
    }

    public void setHkLabel(String hkLabel) {
        this.hkLabel = hkLabel;
    }

    public void setHkPort(Object hkPort) {
        this.hkPort = hkPort;
    }

    public void setHkTitle(String hkTitle) {
        this.hkTitle = hkTitle;
    }

    public void setHkType(int hkType) {
        this.hkType = hkType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public void setModifyTm(String modifyTm) {
        this.modifyTm = modifyTm;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Arguments follow the field declaration order. Several neighbouring parameters share a type,
     * for example hkTitle, hkLabel and hkIp are all String, and id, hkType, deptId and ballCamera
     * are all int, so swapped arguments still compile and quietly fill the wrong fields.
     */
    public DataDTO(int id, int hkType, String hkId, int deptId, int ballCamera, String hkTitle, String hkLabel, String hkIp, Object hkPort, String account, String pwd, Object channel, int status, Object hkGrade, Object createTm, Object creator, String modifyTm, String modifier) {
        this.id = id;
        this.hkType = hkType;
        this.hkId = hkId;
        this.deptId = deptId;
        this.ballCamera = ballCamera;
        this.hkTitle = hkTitle;
        this.hkLabel = hkLabel;
        this.hkIp = hkIp;
        this.hkPort = hkPort;
        this.account = account;
        this.pwd = pwd;
        this.channel = channel;
        this.status = status;
        this.hkGrade = hkGrade;
        this.createTm = createTm;
        this.creator = creator;
        this.modifyTm = modifyTm;
        this.modifier = modifier;
    }
}
