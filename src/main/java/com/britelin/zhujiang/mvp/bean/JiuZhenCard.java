/*
 * Holds one card record, with its holder's personal and guardian details as strings and two
 * client-side fields, adapterType and isSelect, and can be passed between Android components as a
 * Parcelable. Static helpers work on a list of cards. The default card is the first one whose
 * isDefaultUser equals "1", and the selected card is the first one whose isSelect is true.
 * setDefaultPosition and setCurrentSelectPosition rewrite every element, so afterwards at most one
 * card carries each flag and the lookups find that card. writeToParcel and the Parcel constructor
 * must list the fields in the same order.
 */
package com.britelin.zhujiang.mvp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.britelin.zhujiang.utils.SPUtil;
import com.google.gson.annotations.Expose;

import java.util.List;

public class JiuZhenCard implements Parcelable{

    private String address;
    private String birthDay;
    private String cardNo;
    private String cardType;
    private String cardTypeName;
    private String guardIdNo;
    private String guardIdType;
    private String guardName;
    private String id;
    private String idNo;
    private String idType;
    /**
     * Kept as a string: the list helpers treat only exactly "1" as the default card and write "0"
     * to every other card, so null or any other value counts as not default.
     */
    private String isDefaultUser;
    private String maritalStatus;
    private String modifyUserName;
    private String name;
    private String patientId;
    private String patientType;
    private String phone;
    private String sex;
    private String type;
    private String userId;

    @Expose
    private int adapterType;

    @Expose
    private boolean isSelect;

    /**
     * No-argument constructor: every string starts null, adapterType 0 and isSelect false until
     * the setters fill them.
     */
    public JiuZhenCard(){
        super();
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getGuardIdNo() {
        return guardIdNo;
    }

    public void setGuardIdNo(String guardIdNo) {
        this.guardIdNo = guardIdNo;
    }

    public String getGuardIdType() {
        return guardIdType;
    }

    public void setGuardIdType(String guardIdType) {
        this.guardIdType = guardIdType;
    }

    public String getGuardName() {
        return guardName;
    }

    public void setGuardName(String guardName) {
        this.guardName = guardName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getIsDefaultUser() {
        return isDefaultUser;
    }

    public void setIsDefaultUser(String isDefaultUser) {
        this.isDefaultUser = isDefaultUser;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getModifyUserName() {
        return modifyUserName;
    }

    public void setModifyUserName(String modifyUserName) {
        this.modifyUserName = modifyUserName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPatientType() {
        return patientType;
    }

    public void setPatientType(String patientType) {
        this.patientType = patientType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    //将默认就诊卡存入缓存
    public static void saveDefaultJiuZhenCardToSP(List<JiuZhenCard> jiuZhenCardList){
        /**
         * 如果有设置了默认就诊卡，获取默认就诊卡；
         * 如果没有设置默认就诊卡，返回第一张就诊卡，并将其存入sp；
         */
        int defaultJiuZhenCardPosition = JiuZhenCard.getCurrentDefaultPosition(jiuZhenCardList);
        // Picks the flagged default card if there is one, otherwise the first card. For flags
        // ["0", "1", "0"] that is index 1, and for ["0", null] it is index 0. An empty list throws
        // IndexOutOfBoundsException at get(0) before SPUtil is reached, and a null list throws at
        // size().
        JiuZhenCard defaultJiuZhenCard;
        if (defaultJiuZhenCardPosition != -1){
            defaultJiuZhenCard = jiuZhenCardList.get(defaultJiuZhenCardPosition);
        } else {
            defaultJiuZhenCard = jiuZhenCardList.get(0);
        }
        // Only the chosen card is handed to SPUtil; the list and its flags are left unchanged.
        SPUtil.saveDefaultJiuZhenCard(defaultJiuZhenCard);
    }

    //获取默认就诊卡
    /**
     * 如果有设置了默认就诊卡，获取默认就诊卡；
     * 如果没有设置默认就诊卡，返回第一张就诊卡；
     */
    public static JiuZhenCard getDefaultJiuZhenCard(List<JiuZhenCard> jiuZhenCardList) {
        // Makes the same choice as saveDefaultJiuZhenCardToSP but returns the card instead of
        // passing it on, so the two must stay in step. An empty list again throws at get(0).
        int defaultJiuZhenCardPosition = JiuZhenCard.getCurrentDefaultPosition(jiuZhenCardList);
        if (defaultJiuZhenCardPosition != -1){
            return jiuZhenCardList.get(defaultJiuZhenCardPosition);
        } else {
            return jiuZhenCardList.get(0);
        }
    }

    /**
     * 根据就诊卡Id找到该就诊卡在就诊卡List中的位置
     * @param jiuZhenCardList 就诊卡List
     * @param jiuZhenCardId 就诊卡Id
     * @return 就诊卡在就诊卡List中的位置，-1代表未找到
     */
    public static int getPositionByJiuZhenCardId(List<JiuZhenCard> jiuZhenCardList, String jiuZhenCardId) {
        // A linear scan that returns the first index whose id equals jiuZhenCardId, so with
        // duplicate ids the earlier card wins. Because equals is called on the argument, cards
        // with a null id are skipped, but a null jiuZhenCardId throws NullPointerException on a
        // non-empty list.
        int l = jiuZhenCardList.size();
        for (int i=0;i<l;i++) {
            if (jiuZhenCardId.equals(jiuZhenCardList.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 查找就诊卡列表中的默认就诊卡的位置
     * @return 返回默认就诊卡所在的位置，如果没有默认就诊卡，则返回-1
     */
    public static int getCurrentDefaultPosition(List<JiuZhenCard> jiuZhenCardList){
        int l = jiuZhenCardList.size();
        for (int i=0;i<l;i++){
            // The constant comes first in equals, so a card with a null isDefaultUser is skipped
            // instead of throwing. If several cards carry "1", the lowest index is returned.
            if ("1".equals(jiuZhenCardList.get(i).getIsDefaultUser())){
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置默认就诊卡的位置
     */
    public static void setDefaultPosition(List<JiuZhenCard> jiuZhenCardList, int position){
        // Every card's flag is rewritten, not just the chosen one, which keeps at most one
        // default. A position of -1 or past the end marks all cards "0", and
        // getCurrentDefaultPosition then returns -1.
        int l = jiuZhenCardList.size();
        for (int i=0;i<l;i++){
            if (position == i) {
                jiuZhenCardList.get(i).setIsDefaultUser("1");
            } else {
                jiuZhenCardList.get(i).setIsDefaultUser("0");
            }
        }
    }

    /**
     * 查找当前就诊卡列表中被选中的就诊卡
     * @param jiuZhenCardList 就诊卡列表
     * @return 当前（已选中的）就诊卡的位置，-1代表未找到
     */
    public static int getCurrentSelectPosition(List<JiuZhenCard> jiuZhenCardList) {
        int size = jiuZhenCardList.size();
        for (int i=0;i<size;i++){
            // Returns the index of the first selected card, so if several are selected only the
            // earliest is reported. Returns -1 when none is selected, including for an empty list.
            if (jiuZhenCardList.get(i).isSelect()){
                return i;
            }
        }

        return -1;
    }

    /**
     * 将position位置上的就诊卡设为被选中状态
     * @param jiuZhenCardList 就诊卡列表
     * @param position 位置
     */
    public static void setCurrentSelectPosition(List<JiuZhenCard> jiuZhenCardList, int position){
        // As in setDefaultPosition, every card is rewritten. Position 2 in a list of 4 gives
        // false, false, true, false, and an out-of-range position such as -1 clears the selection
        // entirely.
        int size = jiuZhenCardList.size();
        for (int i=0;i<size;i++){
            if (i == position){
                jiuZhenCardList.get(i).setSelect(true);
            } else {
                jiuZhenCardList.get(i).setSelect(false);
            }
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel format. The Parcel constructor reads the fields
        // back in exactly this sequence, so adding or moving a field means changing both places,
        // or every later field lands in the wrong member.
        dest.writeString(this.address);
        dest.writeString(this.birthDay);
        dest.writeString(this.cardNo);
        dest.writeString(this.cardType);
        dest.writeString(this.cardTypeName);
        dest.writeString(this.guardIdNo);
        dest.writeString(this.guardIdType);
        dest.writeString(this.guardName);
        dest.writeString(this.id);
        dest.writeString(this.idNo);
        dest.writeString(this.idType);
        dest.writeString(this.isDefaultUser);
        dest.writeString(this.maritalStatus);
        dest.writeString(this.modifyUserName);
        dest.writeString(this.name);
        dest.writeString(this.patientId);
        dest.writeString(this.patientType);
        dest.writeString(this.phone);
        dest.writeString(this.sex);
        dest.writeString(this.type);
        dest.writeString(this.userId);
        dest.writeInt(this.adapterType);
        // isSelect is written as one byte, 1 for true and 0 for false, and the constructor reads
        // it back as readByte() != 0.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    protected JiuZhenCard(Parcel in) {
        this.address = in.readString();
        this.birthDay = in.readString();
        this.cardNo = in.readString();
        this.cardType = in.readString();
        this.cardTypeName = in.readString();
        this.guardIdNo = in.readString();
        this.guardIdType = in.readString();
        this.guardName = in.readString();
        this.id = in.readString();
        this.idNo = in.readString();
        this.idType = in.readString();
        this.isDefaultUser = in.readString();
        this.maritalStatus = in.readString();
        this.modifyUserName = in.readString();
        this.name = in.readString();
        this.patientId = in.readString();
        this.patientType = in.readString();
        this.phone = in.readString();
        this.sex = in.readString();
        this.type = in.readString();
        this.userId = in.readString();
        this.adapterType = in.readInt();
        this.isSelect = in.readByte() != 0;
    }

    /**
     * The framework uses this to rebuild cards from a Parcel, including when
     * PayByMedicalInsuranceSuccessActivityBundleBean and PrescriptionCirculationBean read a nested
     * card through readParcelable.
     */
    public static final Creator<JiuZhenCard> CREATOR = new Creator<JiuZhenCard>() {
        @Override
        public JiuZhenCard createFromParcel(Parcel source) {
            return new JiuZhenCard(source);
        }

        @Override
        public JiuZhenCard[] newArray(int size) {
            return new JiuZhenCard[size];
        }
    };
}
