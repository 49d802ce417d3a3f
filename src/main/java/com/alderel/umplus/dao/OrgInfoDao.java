/*
 * Stores and reads organization records in the orginfo table through a DBHelper built from the
 * given Context. Writes build a ContentValues map keyed by column name. Reads pass a WHERE
 * fragment to db.query and copy each cursor row into an OrgInfo by fixed column index 0 to 21, so
 * the table's column order and these indexes must stay in step. String filters are quoted by
 * escape before being joined into the fragment, while integer ids are joined as they are. Every
 * data method closes its cursor first and then calls db.close() once its work is done.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alderel.umplus.model.OrgInfo;

import java.util.ArrayList;
import java.util.List;

public class OrgInfoDao {

    /**
     * Helper shared by every method of this instance; each data method calls db.close() when it
     * finishes.
     */
    private DBHelper db;

    public OrgInfoDao(Context context){
		db = new DBHelper(context);
    }

    //转义SQL字符串字面量中的单引号
    private static String escape(String value){
    	// String.valueOf turns null into the text null, so a null argument is matched as that
    	// four-letter word, not as SQL NULL. Doubling each quote keeps the value inside its quoted
    	// literal: Smith's Shop becomes Smith''s Shop, which gives commonname='Smith''s Shop'.
    	return String.valueOf(value).replace("'", "''");
    }

    //添加数据
    public int addOrgInfo(OrgInfo orgInfo, String accountName, String accountUid){
    	// These column names must match the ones the readers index by position. id is not put
    	// here, so this call does not choose the row's id.
    	ContentValues values = new ContentValues();
		// Integer getters such as getPaperType are stored as numbers, and the readers fetch
		// papertype, certification, lrpapertype and orgtype back with getInt.
		values.put("commonname", orgInfo.getCommonName());
		values.put("papertype", orgInfo.getPaperType());
		values.put("paperno", orgInfo.getPaperNo());
		values.put("certification", orgInfo.getCertification());
		values.put("lrname", orgInfo.getLrName());
		values.put("lrpapertype", orgInfo.getLrPaperType());
		values.put("lrpaperno", orgInfo.getLrPaperNo());
		values.put("countryname", orgInfo.getCountryName());
		values.put("provincename", orgInfo.getProvinceName());
		values.put("localityname", orgInfo.getLocalityName());
		values.put("creditnumber", orgInfo.getCreditNumber());
		values.put("organizationcode", orgInfo.getOrganizationCode());
		values.put("icregistrationnumber", orgInfo.getIcRegistrationNumber());
		values.put("taxationnumber", orgInfo.getTaxationNumber());
		values.put("institutionsnumber", orgInfo.getInstitutionsNumber());
		values.put("insurancenumber", orgInfo.getInsuranceNumber());
		values.put("organizationuid", orgInfo.getOrganizationUid());
		// Account name and uid come from the parameters, not from orgInfo, so whatever the object
		// holds in those fields is not written.
		values.put("accountname", accountName);
		values.put("accountuid", accountUid);
		values.put("phoneno", orgInfo.getPhoneno());
		values.put("orgtype", orgInfo.getOrgType());
    	// The value returned by db.insert is cast to int and handed back to the caller unchanged.
    	int id = (int)db.insert("orginfo", values);
    	db.close();
    	return id;
    }

    //根据ID查询数据
    public OrgInfo getOrgInfoByID(int id){
    	// Stays null when no row matches, and that null is what the caller gets back.
    	OrgInfo orginfo = null;
    	// id is an int, so it is joined into the filter without quotes or escaping, e.g. id=7.
    	Cursor result = db.query("orginfo", "id="+id);
    	// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
    	// runs.
    	result.moveToFirst();
    	while(!result.isAfterLast()){
    		orginfo = new OrgInfo();
    		// Indexes follow the table's column order: 0 is id, 4 is certification, 17 is
    		// organizationuid and 21 is orgtype. getInt is used for the type, certification and
    		// lrpapertype columns, and getString for the rest.
    		orginfo.setId(result.getInt(0));
    		orginfo.setCommonName(result.getString(1));
    		orginfo.setPaperType(result.getInt(2));
    		orginfo.setPaperNo(result.getString(3));
    		orginfo.setCertification(result.getInt(4));
    		orginfo.setLrName(result.getString(5));
    		orginfo.setLrPaperType(result.getInt(6));
    		orginfo.setLrPaperNo(result.getString(7));
    		orginfo.setCountryName(result.getString(8));
    		orginfo.setProvinceName(result.getString(9));
    		orginfo.setLocalityName(result.getString(10));
    		orginfo.setCreditNumber(result.getString(11));
    		orginfo.setOrganizationCode(result.getString(12));
    		orginfo.setIcRegistrationNumber(result.getString(13));
    		orginfo.setTaxationNumber(result.getString(14));
    		orginfo.setInstitutionsNumber(result.getString(15));
    		orginfo.setInsuranceNumber(result.getString(16));
			orginfo.setOrganizationUid(result.getString(17));
    		orginfo.setAccountName(result.getString(18));
    		orginfo.setAccountUid(result.getString(19));
    		orginfo.setPhoneno(result.getString(20));
    		orginfo.setOrgType(result.getInt(21));
    		// The break makes this loop read only the first row, so when several rows match, the
    		// others are ignored and moveToNext is never needed.
    		break;
    	}
    	// The cursor is closed before the database, so all reads finish while the connection is
    	// still open.
    	result.close();
    	db.close();
    	return orginfo;
    }

	//根据组织名称查询数据
	public OrgInfo getOrgInfoByCommonName(String commonName){
		OrgInfo orginfo = null;
		// Only the first row with this exact name is returned, while deleteOrgInfoByCommonName
		// removes every such row.
		Cursor result = db.query("orginfo", "commonname='"+escape(commonName)+"'");
		result.moveToFirst();
		while(!result.isAfterLast()){
			orginfo = new OrgInfo();
			orginfo.setId(result.getInt(0));
			orginfo.setCommonName(result.getString(1));
			orginfo.setPaperType(result.getInt(2));
			orginfo.setPaperNo(result.getString(3));
			orginfo.setCertification(result.getInt(4));
			orginfo.setLrName(result.getString(5));
			orginfo.setLrPaperType(result.getInt(6));
			orginfo.setLrPaperNo(result.getString(7));
			orginfo.setCountryName(result.getString(8));
			orginfo.setProvinceName(result.getString(9));
			orginfo.setLocalityName(result.getString(10));
			orginfo.setCreditNumber(result.getString(11));
			orginfo.setOrganizationCode(result.getString(12));
			orginfo.setIcRegistrationNumber(result.getString(13));
			orginfo.setTaxationNumber(result.getString(14));
			orginfo.setInstitutionsNumber(result.getString(15));
			orginfo.setInsuranceNumber(result.getString(16));
			orginfo.setOrganizationUid(result.getString(17));
			orginfo.setAccountName(result.getString(18));
			orginfo.setAccountUid(result.getString(19));
			orginfo.setPhoneno(result.getString(20));
			orginfo.setOrgType(result.getInt(21));
			break;
		}
		result.close();
		db.close();
		return orginfo;
	}

	//根据组织证件号码查询数据
	public OrgInfo getOrgInfoByPaperNo(String paperNo){
		OrgInfo orginfo = null;
		// Same single-row read as getOrgInfoByID, but keyed on the quoted, escaped paper number;
		// the result is null when nothing matches.
		Cursor result = db.query("orginfo", "paperno='"+escape(paperNo)+"'");
		result.moveToFirst();
		while(!result.isAfterLast()){
			orginfo = new OrgInfo();
			orginfo.setId(result.getInt(0));
			orginfo.setCommonName(result.getString(1));
			orginfo.setPaperType(result.getInt(2));
			orginfo.setPaperNo(result.getString(3));
			orginfo.setCertification(result.getInt(4));
			orginfo.setLrName(result.getString(5));
			orginfo.setLrPaperType(result.getInt(6));
			orginfo.setLrPaperNo(result.getString(7));
			orginfo.setCountryName(result.getString(8));
			orginfo.setProvinceName(result.getString(9));
			orginfo.setLocalityName(result.getString(10));
			orginfo.setCreditNumber(result.getString(11));
			orginfo.setOrganizationCode(result.getString(12));
			orginfo.setIcRegistrationNumber(result.getString(13));
			orginfo.setTaxationNumber(result.getString(14));
			orginfo.setInstitutionsNumber(result.getString(15));
			orginfo.setInsuranceNumber(result.getString(16));
			orginfo.setOrganizationUid(result.getString(17));
			orginfo.setAccountName(result.getString(18));
			orginfo.setAccountUid(result.getString(19));
			orginfo.setPhoneno(result.getString(20));
			orginfo.setOrgType(result.getInt(21));
			break;
		}
		result.close();
		db.close();
		return orginfo;
	}
    
    //根据账户查询数据
    public List<OrgInfo> getOrgInfosByActName(String accountName){
    	List<OrgInfo> orgList = new ArrayList<OrgInfo>();
    	// Unlike the single-row lookups, this one collects every matching row. When nothing
    	// matches, an empty list is returned, never null.
    	Cursor result = db.query("orginfo", "accountname='"+escape(accountName)+"'");
    	result.moveToFirst();
    	while(!result.isAfterLast()){
    		OrgInfo orginfo = new OrgInfo();
    		orginfo.setId(result.getInt(0));
    		orginfo.setCommonName(result.getString(1));
    		orginfo.setPaperType(result.getInt(2));
    		orginfo.setPaperNo(result.getString(3));
    		orginfo.setCertification(result.getInt(4));
    		orginfo.setLrName(result.getString(5));
    		orginfo.setLrPaperType(result.getInt(6));
    		orginfo.setLrPaperNo(result.getString(7));
    		orginfo.setCountryName(result.getString(8));
    		orginfo.setProvinceName(result.getString(9));
    		orginfo.setLocalityName(result.getString(10));
    		orginfo.setCreditNumber(result.getString(11));
    		orginfo.setOrganizationCode(result.getString(12));
    		orginfo.setIcRegistrationNumber(result.getString(13));
    		orginfo.setTaxationNumber(result.getString(14));
    		orginfo.setInstitutionsNumber(result.getString(15));
    		orginfo.setInsuranceNumber(result.getString(16));
			orginfo.setOrganizationUid(result.getString(17));
    		orginfo.setAccountName(result.getString(18));
    		orginfo.setAccountUid(result.getString(19));
    		orginfo.setPhoneno(result.getString(20));
    		orginfo.setOrgType(result.getInt(21));
    		// Each row gets its own OrgInfo, so list entries never share an object.
    		orgList.add(orginfo);
    		// Advancing here is what ends the loop once the cursor moves past the last row.
    		result.moveToNext();
    	}
    	result.close();
    	db.close();
    	return orgList;
    }

	//根据账户查询已认证数据
	public List<OrgInfo> getAuthOrgInfosByActName(String accountName){
		List<OrgInfo> orgList = new ArrayList<OrgInfo>();
		// Fetches all rows for the account and filters by certification in Java, not in the WHERE
		// fragment.
		Cursor result = db.query("orginfo", "accountname='"+escape(accountName)+"'");
		result.moveToFirst();
		while(!result.isAfterLast()){
			// Any nonzero certification value counts as certified, and rows holding 0 are skipped.
			if (result.getInt(4) == 0) {
				// The cursor must advance before continue, or the same row would be tested again
				// without end.
				result.moveToNext();
				continue;
			}
			OrgInfo orginfo = new OrgInfo();
			orginfo.setId(result.getInt(0));
			orginfo.setCommonName(result.getString(1));
			orginfo.setPaperType(result.getInt(2));
			orginfo.setPaperNo(result.getString(3));
			orginfo.setCertification(result.getInt(4));
			orginfo.setLrName(result.getString(5));
			orginfo.setLrPaperType(result.getInt(6));
			orginfo.setLrPaperNo(result.getString(7));
			orginfo.setCountryName(result.getString(8));
			orginfo.setProvinceName(result.getString(9));
			orginfo.setLocalityName(result.getString(10));
			orginfo.setCreditNumber(result.getString(11));
			orginfo.setOrganizationCode(result.getString(12));
			orginfo.setIcRegistrationNumber(result.getString(13));
			orginfo.setTaxationNumber(result.getString(14));
			orginfo.setInstitutionsNumber(result.getString(15));
			orginfo.setInsuranceNumber(result.getString(16));
			orginfo.setOrganizationUid(result.getString(17));
			orginfo.setAccountName(result.getString(18));
			orginfo.setAccountUid(result.getString(19));
			orginfo.setPhoneno(result.getString(20));
			orginfo.setOrgType(result.getInt(21));
			orgList.add(orginfo);
			result.moveToNext();
		}
		result.close();
		db.close();
		return orgList;
	}

	//根据accountUid查询数据
	public List<OrgInfo> getOrgInfosByActUid(String accountUid){
		List<OrgInfo> orgList = new ArrayList<OrgInfo>();
		// Same list read as getOrgInfosByActName, keyed on accountuid instead of accountname.
		Cursor result = db.query("orginfo", "accountuid='"+escape(accountUid)+"'");
		result.moveToFirst();
		while(!result.isAfterLast()){
			OrgInfo orginfo = new OrgInfo();
			orginfo.setId(result.getInt(0));
			orginfo.setCommonName(result.getString(1));
			orginfo.setPaperType(result.getInt(2));
			orginfo.setPaperNo(result.getString(3));
			orginfo.setCertification(result.getInt(4));
			orginfo.setLrName(result.getString(5));
			orginfo.setLrPaperType(result.getInt(6));
			orginfo.setLrPaperNo(result.getString(7));
			orginfo.setCountryName(result.getString(8));
			orginfo.setProvinceName(result.getString(9));
			orginfo.setLocalityName(result.getString(10));
			orginfo.setCreditNumber(result.getString(11));
			orginfo.setOrganizationCode(result.getString(12));
			orginfo.setIcRegistrationNumber(result.getString(13));
			orginfo.setTaxationNumber(result.getString(14));
			orginfo.setInstitutionsNumber(result.getString(15));
			orginfo.setInsuranceNumber(result.getString(16));
			orginfo.setOrganizationUid(result.getString(17));
			orginfo.setAccountName(result.getString(18));
			orginfo.setAccountUid(result.getString(19));
			orginfo.setPhoneno(result.getString(20));
			orginfo.setOrgType(result.getInt(21));
			orgList.add(orginfo);
			result.moveToNext();
		}
		result.close();
		db.close();
		return orgList;
	}
    
  //根据法人姓名查询数据
    public List<OrgInfo> getOrgInfosByLRName(String lrName){
    	List<OrgInfo> orgList = new ArrayList<OrgInfo>();
    	// Returns every row whose lrname matches exactly, in the order the cursor yields them.
    	Cursor result = db.query("orginfo", "lrname='"+escape(lrName)+"'");
    	result.moveToFirst();
    	while(!result.isAfterLast()){
    		OrgInfo orginfo = new OrgInfo();
    		orginfo.setId(result.getInt(0));
    		orginfo.setCommonName(result.getString(1));
    		orginfo.setPaperType(result.getInt(2));
    		orginfo.setPaperNo(result.getString(3));
    		orginfo.setCertification(result.getInt(4));
    		orginfo.setLrName(result.getString(5));
    		orginfo.setLrPaperType(result.getInt(6));
    		orginfo.setLrPaperNo(result.getString(7));
    		orginfo.setCountryName(result.getString(8));
    		orginfo.setProvinceName(result.getString(9));
    		orginfo.setLocalityName(result.getString(10));
    		orginfo.setCreditNumber(result.getString(11));
    		orginfo.setOrganizationCode(result.getString(12));
    		orginfo.setIcRegistrationNumber(result.getString(13));
    		orginfo.setTaxationNumber(result.getString(14));
    		orginfo.setInstitutionsNumber(result.getString(15));
    		orginfo.setInsuranceNumber(result.getString(16));
			orginfo.setOrganizationUid(result.getString(17));
    		orginfo.setAccountName(result.getString(18));
    		orginfo.setAccountUid(result.getString(19));
    		orginfo.setPhoneno(result.getString(20));
    		orginfo.setOrgType(result.getInt(21));
    		orgList.add(orginfo);
    		result.moveToNext();
    	}
    	result.close();
    	db.close();
    	return orgList;
    }
    
  //根据id更新数据
    public void updateOrgInfoByActName(OrgInfo orgInfo, String accountName, String accountUid){
		// Every column is rewritten from orgInfo, so a field left unset on the object replaces the
		// stored value with whatever its getter returns.
		ContentValues values = new ContentValues();
		values.put("commonname", orgInfo.getCommonName());
		values.put("papertype", orgInfo.getPaperType());
		values.put("paperno", orgInfo.getPaperNo());
		values.put("certification", orgInfo.getCertification());
		values.put("lrname", orgInfo.getLrName());
		values.put("lrpapertype", orgInfo.getLrPaperType());
		values.put("lrpaperno", orgInfo.getLrPaperNo());
		values.put("countryname", orgInfo.getCountryName());
		values.put("provincename", orgInfo.getProvinceName());
		values.put("localityname", orgInfo.getLocalityName());
		values.put("creditnumber", orgInfo.getCreditNumber());
		values.put("organizationcode", orgInfo.getOrganizationCode());
		values.put("icregistrationnumber", orgInfo.getIcRegistrationNumber());
		values.put("taxationnumber", orgInfo.getTaxationNumber());
		values.put("institutionsnumber", orgInfo.getInstitutionsNumber());
		values.put("insurancenumber", orgInfo.getInsuranceNumber());
		values.put("organizationuid", orgInfo.getOrganizationUid());
		// As in addOrgInfo, account name and uid come from the parameters and replace the stored
		// ones.
		values.put("accountname", accountName);
		values.put("accountuid", accountUid);
		values.put("phoneno", orgInfo.getPhoneno());
		values.put("orgtype", orgInfo.getOrgType());
    	// The row is chosen by orgInfo.getId(), not by account name, and an id that matches no row
    	// changes nothing.
    	db.update("orginfo", values, "id="+orgInfo.getId());
    	db.close();
    }
    
    //根据id删除数据
    public void deleteOrgInfo(int id){
    	// Removes the row with this id; an id with no row leaves the table as it was.
    	db.delete("orginfo", "id="+id);
    	db.close();
    }

	//根据name删除数据
	public void deleteOrgInfoByCommonName(String commonName){
		// Every row with this exact name is deleted, not only the first one that
		// getOrgInfoByCommonName would return.
		db.delete("orginfo", "commonname='"+escape(commonName)+"'");
		db.close();
	}

}
