/*
 * Holds four QS certificate strings: serial number, certifying organization, start date and end
 * date, with bare getters and setters.
 */
package com.fennetra.tmzs.activity.bean;

public class ProductInfoQSDetailEntry {
	private String QSCertificateSerialNumber;// QS证书编号
	private String QSCertificationOrganization;// QS认证组织
	/**
	 * Both dates are plain strings; nothing here parses them or checks their order.
	 */
	private String QSStartDate;// QS起始日期
	private String QSEndDate;// QS结束日期

	public String getQSCertificateSerialNumber() {
		return QSCertificateSerialNumber;
	}

	/**
	 * The lowercase-initial parameter differs from the field name, so the bare assignment writes
	 * the field.
	 */
	public void setQSCertificateSerialNumber(String qSCertificateSerialNumber) {
		QSCertificateSerialNumber = qSCertificateSerialNumber;
	}

	public String getQSCertificationOrganization() {
		return QSCertificationOrganization;
	}

	public void setQSCertificationOrganization(
			String qSCertificationOrganization) {
		QSCertificationOrganization = qSCertificationOrganization;
	}

	public String getQSStartDate() {
		return QSStartDate;
	}

	public void setQSStartDate(String qSStartDate) {
		QSStartDate = qSStartDate;
	}

	public String getQSEndDate() {
		return QSEndDate;
	}

	public void setQSEndDate(String qSEndDate) {
		QSEndDate = qSEndDate;
	}

}
