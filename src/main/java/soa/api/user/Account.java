/*
 * Holds one user account's application, identity, mobile device and token details as a bean for
 * JSON binding, and flattens part of it into string rows for tabular export. formatHeader pairs
 * column by column with formatToRecord, and formatHeaderSimplified pairs with
 * formatToRecordSimplified, so each header names the cell at the same index of its record. Every
 * null value becomes an empty cell, so a row always has its header's length.
 */
package soa.api.user;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soa.api.common.Extra;
import soa.api.common.services.ResourceId;

/**
 * Null fields are left out of the serialized JSON; update is a primitive long, so it is always
 * written, as 0 when never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

public class Account extends ResourceId {

    private long update;
    private String aplicationName = null;
    private String userName = null;
    private String email = null;
    private List<Extra> extra = null;
    private String mobilePlatform = null;
    private String mobileDeviceId = null;
    private String mobileDevice = null;
    private String mobileVersion = null;
    private String mobileToken = null;
    private String mobileAccessToken = null;
    /**
     * Kept as a plain string with no parsing or format check here, and exported as is in the
     * CreationDate column.
     */
    private String creationDate = null;
    private String Password = null;
    /**
     * The array given to setLayers is stored by reference, so later changes to that array show up
     * in getLayers and in exported records.
     */
    private String[] layers = null;
    private String lastKnownLocation = null;

    /**
     * Eleven column names, in the exact order formatToRecord fills its list; adding or moving a
     * column means changing both methods together.
     */
    public static String[] formatHeader () {
        return new String[] {"id", "MobilePlatform", "MobileDevice", "MobileVersion", "CreationDate", "MobileDeviceId", "MobileAccessToken", "MobileToken", "UserName", "Email", "Layers"};
    }

    /**
     * Eight columns: the full header without MobileDeviceId, MobileToken and Layers. It must stay
     * aligned with formatToRecordSimplified.
     */
    public static String[] formatHeaderSimplified () {
        return new String[] {"id", "MobilePlatform", "MobileDevice", "MobileVersion", "CreationDate", "MobileAccessToken", "UserName", "Email"};
    }

    @Override
    public String[] formatToRecord () {
        // Each add maps to the header entry at the same position; reordering these lines silently
        // shifts every later value under the wrong heading.
        List<String> tmpList = new ArrayList<>();
        tmpList.add(getResourceId() == null ? "" : getResourceId());
        tmpList.add(getMobilePlatform() == null ? "" : getMobilePlatform());
        tmpList.add(getMobileDevice() == null ? "" : getMobileDevice());
        tmpList.add(getMobileVersion() == null ? "" : getMobileVersion());
        tmpList.add(getCreationDate() == null ? "" : getCreationDate());
        tmpList.add(getMobileDeviceId() == null ? "" : getMobileDeviceId());
        tmpList.add(getMobileAccessToken() == null ? "" : getMobileAccessToken());
        tmpList.add(getMobileToken() == null ? "" : getMobileToken());
        tmpList.add(getUserName() == null ? "" : getUserName());
        tmpList.add(getEmail() == null ? "" : getEmail());
        // Layers are rendered with Arrays.toString, so {"a", "b"} becomes the single cell "[a, b]"
        // and an empty array becomes "[]", while a null array gives an empty cell.
        tmpList.add(getLayers() != null ? Arrays.toString(getLayers()) : "");
        // Passing a presized array lets toArray fill and return it directly, so the result is a
        // String[] of exactly eleven entries.
        return (String[]) tmpList.toArray(new String[tmpList.size()]);
    }

    public String[] formatToRecordSimplified () {

        // Same null-to-empty rule as formatToRecord, but only the eight simplified columns, in the
        // order of formatHeaderSimplified.
        List<String> tmpList = new ArrayList<>();
        tmpList.add(getResourceId() == null ? "" : getResourceId());
        tmpList.add(getMobilePlatform() == null ? "" : getMobilePlatform());
        tmpList.add(getMobileDevice() == null ? "" : getMobileDevice());
        tmpList.add(getMobileVersion() == null ? "" : getMobileVersion());
        tmpList.add(getCreationDate() == null ? "" : getCreationDate());
        tmpList.add(getMobileAccessToken() == null ? "" : getMobileAccessToken());
        tmpList.add(getUserName() == null ? "" : getUserName());
        tmpList.add(getEmail() != null ? getEmail() : "");
        return (String[]) tmpList.toArray(new String[tmpList.size()]);
    }

    public String getAplicationName() {
        return aplicationName;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public String getEmail() {
        return email;
    }

    public List<Extra> getExtra() {
        return extra;
    }

    public String getLastKnownLocation () {
        return lastKnownLocation;
    }

    public String[] getLayers () {
        return layers;
    }

    public String getMobileAccessToken() {
        return mobileAccessToken;
    }

    public String getMobileDevice() {
        return mobileDevice;
    }

    public String getMobileDeviceId() {
        return mobileDeviceId;
    }

    public String getMobilePlatform() {
        return mobilePlatform;
    }

    public String getMobileToken() {
        return mobileToken;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public String getPassword() {
        return Password;
    }

    public long getUpdate() {
        return update;
    }

    public String getUserName() {
        return userName;
    }

    public void setAplicationName(String aplicationName) {
        this.aplicationName = aplicationName;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setExtra(List<Extra> extra) {
        this.extra = extra;
    }

    public void setLastKnownLocation(String lastKnownLocation) {
        this.lastKnownLocation = lastKnownLocation;
    }

    public void setLayers(String[] layers) {
        this.layers = layers;
    }

    public void setMobileAccessToken(String mobileAccessToken) {
        this.mobileAccessToken = mobileAccessToken;
    }

    public void setMobileDevice(String mobileDevice) {
        this.mobileDevice = mobileDevice;
    }

    public void setMobileDeviceId(String mobileDeviceId) {
        this.mobileDeviceId = mobileDeviceId;
    }

    public void setMobilePlatform(String mobilePlatform) {
        this.mobilePlatform = mobilePlatform;
    }

    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    public void setUpdate(long update) {
        this.update = update;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

}
