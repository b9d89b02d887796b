package soa.api.platform.core;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * With NON_NULL, string fields left null are omitted from the JSON. The three long ids are
 * primitives, so they are always written, as 0 when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UserAccount implements Serializable {
    /**
     * Fixed serial version: Java serialized forms from other builds stay readable only while field
     * names and types stay compatible, so change it when they no longer do.
     */
    private static final long serialVersionUID = -7150697383571997786L;

    /**
     * The ids have no unset state apart from 0, so readers cannot tell a missing id from id 0.
     */
    private long idAccount;
    private long idApplication;
    private long idUser;
    private String userName = null;
    private String email = null;
    private String extra = null;

    /**
     * The mobile fields are independent of each other. No setter checks that platform, device id,
     * version and tokens belong to the same device.
     */
    private String mobilePlatform = null;
    private String mobileDeviceId = null;
    private String mobileDevice = null;
    private String mobileVersion = null;
    /**
     * mobileToken and mobileAccessToken are two separate values, and setting one does not touch
     * the other.
     */
    private String mobileToken = null;
    private String mobileAccessToken = null;
    private String mobileExtra = null;


    public UserAccount() {
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }

    /**
     * @return the idAccount
     */
    public long getIdAccount() {
        return idAccount;
    }

    /**
     * @return the idApplication
     */
    public long getIdApplication() {
        return idApplication;
    }

    /**
     * @return the idUser
     */
    public long getIdUser() {
        return idUser;
    }

    /**
     * @return the mobileAccessToken
     */
    public String getMobileAccessToken() {
        return mobileAccessToken;
    }

    /**
     * @return the mobileDevice
     */
    public String getMobileDevice() {
        return mobileDevice;
    }

    /**
     * @return the mobileDeviceId
     */
    public String getMobileDeviceId() {
        return mobileDeviceId;
    }

    /**
     * @return the mobileExtra
     */
    public String getMobileExtra() {
        return mobileExtra;
    }

    /**
     * @return the mobilePlatform
     */
    public String getMobilePlatform() {
        return mobilePlatform;
    }

    /**
     * @return the mobileToken
     */
    public String getMobileToken() {
        return mobileToken;
    }

    /**
     * @return the mobileVersion
     */
    public String getMobileVersion() {
        return mobileVersion;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * @param extra the extra to set
     */
    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * @param idAccount the idAccount to set
     */
    public void setIdAccount(long idAccount) {
        this.idAccount = idAccount;
    }

    /**
     * @param idApplication the idApplication to set
     */
    public void setIdApplication(long idApplication) {
        this.idApplication = idApplication;
    }

    /**
     * @param idUser the idUser to set
     */
    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }

    /**
     * @param mobileAccessToken the mobileAccessToken to set
     */
    public void setMobileAccessToken(String mobileAccessToken) {
        this.mobileAccessToken = mobileAccessToken;
    }

    /**
     * @param mobileDevice the mobileDevice to set
     */
    public void setMobileDevice(String mobileDevice) {
        this.mobileDevice = mobileDevice;
    }

    /**
     * @param mobileDeviceId the mobileDeviceId to set
     */
    public void setMobileDeviceId(String mobileDeviceId) {
        this.mobileDeviceId = mobileDeviceId;
    }

    /**
     * @param mobileExtra the mobileExtra to set
     */
    public void setMobileExtra(String mobileExtra) {
        this.mobileExtra = mobileExtra;
    }

    /**
     * @param mobilePlatform the mobilePlatform to set
     */
    public void setMobilePlatform(String mobilePlatform) {
        this.mobilePlatform = mobilePlatform;
    }

    /**
     * @param mobileToken the mobileToken to set
     */
    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    /**
     * @param mobileVersion the mobileVersion to set
     */
    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }
}
