package ro.midavel.android.wifimanager.model;

import android.annotation.SuppressLint;

import java.io.Serializable;

/**
 * Represents the pojo object for all the data available for a saved
 * wireless network on a device
 * 
 */
public class NetworkModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name = "";
    private String password = "";
    private String securityType = "";
    private int priority = 0;
    private boolean securePassword = true;

    public NetworkModel() {
    }

    /**
     * Parses one block of the device's wifi config text, which starts right after "network=". A
     * key that is missing leaves its field empty, and a missing priority gives 0.
     */
    public NetworkModel(String networkAsString) {
	this();
	// network={ssid= "AndroidAP" psk="12345678" key_mgmt=WPA-PSK
	// priority=44
	// Each value lies between the index of its key and the index of the
	// next key
	int ssid, psk, keyMgmt, prio;
	ssid = networkAsString.indexOf("ssid");
	psk = networkAsString.indexOf("psk");
	keyMgmt = networkAsString.indexOf("key_mgmt");
	prio = networkAsString.indexOf("priority");

	// Each value ends where the next key starts, so the keys are expected in the order ssid, psk,
	// key_mgmt, priority. For an open network with no psk, the psk index is -1, so the name is cut
	// only at the closing brace or quote.
	name = extractValue(networkAsString, ssid, psk);
	password = extractValue(networkAsString, psk, keyMgmt);
	securityType = extractValue(networkAsString, keyMgmt, prio);

	// The last character is left out, which drops a trailing closing brace or newline from the
	// priority text.
	String prt = extractValue(networkAsString, prio,
		networkAsString.length() - 1);
	if (prt.length() > 0) {
	    // This throws NumberFormatException if anything other than digits is left after the brace
	    // is stripped.
	    priority = Integer.valueOf(prt);
	} else {
	    priority = 0;
	}
    }

    public String getName() {
	return name;
    }

    public void setName(String name) {
	this.name = name;
    }

    public String getPassword() {
	return password;
    }

    public void setPassword(String password) {
	this.password = password;
    }

    public String getSecurityType() {
	return securityType;
    }

    @SuppressLint("DefaultLocale")
    public void setSecurityType(String securityType) {
	// The value is stored upper-cased, so later checks such as contains("WPA") match whatever case
	// was given.
	this.securityType = securityType.toUpperCase();
    }

    public int getPriority() {
	return priority;
    }

    public void setPriority(int priority) {
	this.priority = priority;
    }

    public boolean isSecurePassword() {
	return securePassword;
    }

    public void setSecurePassword(boolean securePassword) {
	this.securePassword = securePassword;
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("network={\n");
	sb.append("ssid = \"").append(name).append("\"\n");
	// Open networks are written with no psk line, so parsing that output gives an empty password.
	if (securityType.equalsIgnoreCase("NONE")) {
	    sb.append("key_mgmt=").append(securityType).append("\n");
	} else {
	    sb.append("psk=\"").append(password).append("\"\n");
	    sb.append("key_mgmt=").append(securityType).append("\n");
	}
	sb.append("priority=").append(priority).append("\n")
		.append("}\n");

	return sb.toString();
    }

    /**
     * Returns the text after the first '=' between start and end, with one pair of surrounding
     * quotes removed. It returns "" when start is -1, and throws if the slice holds no '='.
     */
    private String extractValue(String source, int start, int end) {
	String result = "";
	if (start != -1) {
	    String tmp = null;
	    boolean easySplit = false;
	    if (end != -1) {
		// With an end bound, the whole slice is the value. For example, ssid="Home" psk becomes
		// Home.
		tmp = source.substring(start, end).trim();
		easySplit = true;
	    } else
		tmp = source.substring(start);
	    tmp = tmp.replace("{", " ");
	    tmp = tmp.replace("}", " ");
	    tmp = tmp.trim();

	    String[] parts = tmp.split("=", 2);
	    tmp = parts[1].trim();
	    if (easySplit) {
		if (tmp.startsWith("\"") && tmp.endsWith("\"")) {
		    result = tmp.substring(1, tmp.length() - 1);
		} else {
		    result = tmp;
		}
	    } else {
		// With no end bound, the value runs from the opening quote to the next quote, and anything
		// after it is dropped.
		int first = tmp.indexOf("\"", 1);
		if (first != -1)
		    result = tmp.substring(1, first);
		else
		    result = tmp;
	    }
	}
	return result;
    }
}
