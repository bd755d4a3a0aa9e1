/*
 * Represents one timestamped probe record: readings sm1 to sm3, battery, temperatures and node
 * address. getJSONObject writes a record as a JSONObject. getSavedProbeData parses a JSON array of
 * such objects back into the list held by the shared AppDelegate. Both use the same persist date
 * format, so a saved date can be parsed again. compareTo orders records newest first, so sorting
 * the list puts the latest reading at the front.
 */
package br.com.alrilix.irrigatorpro.model;

import br.com.alrilix.irrigatorpro.util.AppDelegate;
import br.com.alrilix.irrigatorpro.util.DateMethods;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProbeData implements Comparable<ProbeData>{

    /**
     * Each instance fetches the shared AppDelegate, which holds the probe data list and the date
     * format, and creates its own DateMethods. getSavedProbeData builds one ProbeData per entry,
     * so this also happens for every parsed record.
     */
    AppDelegate appDelegate = AppDelegate.getInstance();
    DateMethods dateMethods = new DateMethods();

    // Attributes
    Double awake, batt, battLife, boardTemp, sm1, sm2, sm3, temp1, temp2;
    Integer id;
    Date date;
    String userName, farmName, fieldName, probeName, name, nodeAddr;

    /**
     * Writes only id, date, nodeAddr, sm1 to sm3, battLife, batt, temp1 and temp2. awake,
     * boardTemp and the name fields are left out, so a save followed by getSavedProbeData returns
     * them as null.
     */
    public JSONObject getJSONObject (){
        JSONObject obj = new JSONObject();
        try {
            // In org.json, putting a null value removes the key. Null fields are therefore absent
            // from the output, and getSavedProbeData reads them back as null.
            obj.put("id", id);
            obj.put("date", dateMethods.dateToString(date, appDelegate.getDatePersistFormatHourSecond()));
            obj.put("nodeAddr", nodeAddr);
            obj.put("sm1",sm1);
            obj.put("sm2", sm2);
            obj.put("sm3", sm3);
            obj.put("battLife", battLife);
            obj.put("batt", batt);
            obj.put("temp1", temp1);
            obj.put("temp2", temp2);

        } catch (JSONException e) {
            // On failure the trace is printed and the object built up to that point is still
            // returned.
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Replaces the shared probe data list with the entries parsed from a JSON array string. The
     * list is cleared before parsing, so a malformed string leaves an empty list. A failure
     * partway through leaves the entries added before it. A missing numeric key reads back as
     * null; a missing date or nodeAddr key, or a wrong type, throws JSONException and stops the loop.
     */
    public void getSavedProbeData (String json){
        JSONArray probeDataArray;
        try {
            probeDataArray = new JSONArray(json);
            appDelegate.setProbeData(new ArrayList<>());

            if (probeDataArray != null) {
                for (int i = 0; i < probeDataArray.length(); i++) {
                    JSONObject jsonObject = probeDataArray.getJSONObject(i);
                    ProbeData probeData = new ProbeData();
                    // A missing or JSON null id reads back as a null id.
                    probeData.setId(jsonObject.isNull("id") ? null : jsonObject.getInt("id"));
                    probeData.setSm1(optDouble(jsonObject, "sm1"));
                    probeData.setSm2(optDouble(jsonObject, "sm2"));
                    probeData.setSm3(optDouble(jsonObject, "sm3"));
                    probeData.setBattLife(optDouble(jsonObject, "battLife"));
                    probeData.setTemp2(optDouble(jsonObject, "temp2"));
                    probeData.setTemp1(optDouble(jsonObject, "temp1"));
                    probeData.setBatt(optDouble(jsonObject, "batt"));
                    // Parsed with the same format that getJSONObject writes with, so a saved date
                    // reads back as the same value.
                    probeData.setDate(dateMethods.stringToDate(jsonObject.getString("date"), appDelegate.getDatePersistFormatHourSecond()));
                    probeData.setNodeAddr(jsonObject.getString("nodeAddr"));

                    // Added through the getter, so each record lands in the fresh list set before
                    // the loop.
                    appDelegate.getProbeData().add(probeData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isNull is true both for a missing key and for JSON null. Any other value goes to getDouble,
     * which accepts numbers or numeric strings and throws JSONException otherwise.
     */
    private static Double optDouble(JSONObject obj, String key) throws JSONException {
        return obj.isNull(key) ? null : obj.getDouble(key);
    }

    /**
     * getDateTime and setDateTime use the same date field as getDate and setDate.
     */
    public Date getDateTime() {
        return date;
    }

    public void setDateTime(Date date) {
        this.date = date;
    }

    /**
     * Negating the date comparison sorts newest first. A record with the later date gives a
     * positive Date comparison, which becomes negative, so it is placed first. When the dates are
     * equal, the second comparison reads that same field on both sides and returns 0. Both records
     * must have a non-null date.
     */
    @Override
    public int compareTo(ProbeData o) {
        int i = this.getDateTime().compareTo(o.getDateTime());
        if (i != 0) return -i;
        return this.getDateTime().compareTo(o.getDate());
    }

    public Double getAwake() {
        return awake;
    }

    public void setAwake(Double awake) {
        this.awake = awake;
    }

    public Double getBatt() {
        return batt;
    }

    public void setBatt(Double batt) {
        this.batt = batt;
    }

    public Double getBattLife() {
        return battLife;
    }

    public void setBattLife(Double battLife) {
        this.battLife = battLife;
    }

    public Double getBoardTemp() {
        return boardTemp;
    }

    public void setBoardTemp(Double boardTemp) {
        this.boardTemp = boardTemp;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNodeAddr() {
        return nodeAddr;
    }

    public void setNodeAddr(String nodeAddr) {
        this.nodeAddr = nodeAddr;
    }

    public Double getSm1() {
        return sm1;
    }

    public void setSm1(Double sm1) {
        this.sm1 = sm1;
    }

    public Double getSm2() {
        return sm2;
    }

    public void setSm2(Double sm2) {
        this.sm2 = sm2;
    }

    public Double getSm3() {
        return sm3;
    }

    public void setSm3(Double sm3) {
        this.sm3 = sm3;
    }

    public Double getTemp1() {
        return temp1;
    }

    public void setTemp1(Double temp1) {
        this.temp1 = temp1;
    }

    public Double getTemp2() {
        return temp2;
    }

    public void setTemp2(Double temp2) {
        this.temp2 = temp2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFarmName() {
        return farmName;
    }

    public void setFarmName(String farmName) {
        this.farmName = farmName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getProbeName() {
        return probeName;
    }

    public void setProbeName(String probeName) {
        this.probeName = probeName;
    }

}
