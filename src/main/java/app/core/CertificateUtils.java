/*
 * Parses X.509 certificates from PEM text or DER bytes and PKCS#8 RSA private keys, checks
 * validity against the policy clock, matches certificates to host names, and writes a
 * certificate's details through an ElementWriter. Policy-time checks all go through isValidAt
 * using TimeUtil.policyTime(), and parse and key failures surface as ExCertificateProblem. Host
 * matching compares the subject common name first and then DNS alternative names, using one
 * wildcard rule in matchesHostname. Certificate output walks the subject and issuer names with
 * splitDn and writeSubject, turning hex-encoded attribute values back into text through
 * decodeHashValue, decodeHex and decodeAsn1String.
 */
package app.core;

import arc.network.secure.ExCertificateProblem;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

public final class CertificateUtils {

	/**
	 * Matches one whole PEM block of any of the three header styles; (?s) lets .+? cross line
	 * breaks, and the reluctant quantifier stops at the first END line, so concatenated blocks are
	 * found one at a time.
	 */
	private static final Pattern PEM_PATTERN = Pattern.compile(String.format(
		"(?s)%s.+?%s|%s.+?%s|%s.+?%s",
		"-----BEGIN CERTIFICATE-----",
		"-----END CERTIFICATE-----",
		"-----BEGIN TRUSTED CERTIFICATE-----",
		"-----END TRUSTED CERTIFICATE-----",
		"-----BEGIN X509 CERTIFICATE-----",
		"-----END X509 CERTIFICATE-----"
    ));

    /**
     * Throws on an empty argument list or on the first certificate whose checkValidity fails
     * (checked against the JVM clock, not the policy time used by isCurrent); returns normally
     * only when every certificate passes.
     */
    public static void checkValid(X509Certificate... certs) {
    	if (certs.length == 0) {
    		throw new ExCertificateProblem("Certificate not valid: no certficates supplied.");
    	}
        for (X509Certificate cert : certs) {
            try {
                cert.checkValidity();

            } catch (Exception e) {
                throw new ExCertificateProblem("Certificate not valid", e);
            }
        }
    }

    /**
     * A null array gives false, an empty array gives true, and a null element fails through
     * isValidAt.
     */
    public static boolean allCurrent(X509Certificate[] certs) {
        if (certs == null) {
            return false;
        }

        for (X509Certificate cert : certs) {
            if (!isCurrent(cert)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isCurrent(X509Certificate cert) {
        return isValidAt(cert, TimeUtil.policyTime());
    }

    /**
     * Both bounds are inclusive: a time equal to notBefore or notAfter still counts as valid, and
     * a null certificate is never valid.
     */
    private static boolean isValidAt(X509Certificate cert, long time) {
        if (cert == null) {
            return false;
        }
        if (cert.getNotBefore().getTime() > time) { // not yet valid
            return false;
        }
        if (cert.getNotAfter().getTime() < time) { // expired
            return false;
        }
        return true;
    }

    /**
     * Splits the RFC 2253 subject on every comma and keeps the untrimmed value of the last CN
     * attribute seen, or null when there is none; for example "CN=a,O=b,CN=c" returns "c".
     */
    public static String getCommonName(X509Certificate cert) {
        String dn = cert.getSubjectX500Principal().getName("RFC2253");
        String commonName = null;
        StringTokenizer st = new StringTokenizer(dn, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            int p = token.indexOf('=');
            if (p != -1) {
                String field = token.substring(0, p).trim();
                if (field.equalsIgnoreCase("CN")) {
                    commonName = token.substring(p + 1);
                }
            }
        }
        return commonName;
    }

    /**
     * Reads only the first certificate, so an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static String getFirstCommonName(X509Certificate... certs) {
        return getCommonName(certs[0]);
    }

    /**
     * Casts element by element, so a non-X.509 certificate throws ClassCastException; a null array
     * stays null.
     */
    public static X509Certificate[] toX509Array(Certificate[] certs) {
        if (certs == null) {
        	return null;
        }
        X509Certificate[] x509Certificates = new X509Certificate[certs.length];
        for (int i = 0; i < certs.length; i++) {
        	x509Certificates[i] = (X509Certificate) certs[i];
        }
        return x509Certificates;
    }

    /**
     * Same casting rule as toX509Array, applied to the collection the certificate factory returns.
     */
    private static X509Certificate[] collectionToX509Array(Collection certs) {
        if (certs == null) {
            return null;
        }
        List certificateList = new ArrayList(certs.size());
        for (Iterator iterator = certs.iterator(); iterator.hasNext();) {
        	certificateList.add((X509Certificate) iterator.next());
        }
        return (X509Certificate[]) certificateList.toArray(new X509Certificate[0]);
    }

    /**
     * Keeps only the matched PEM blocks, each followed by a newline, and drops any text around
     * them, then hands the bytes (platform default charset) to the certificate factory; text with
     * no block gives empty input.
     */
    public static X509Certificate[] parsePem(String pemTxt) {
        StringBuffer trimmed = new StringBuffer(pemTxt.length());
        Matcher matcher = PEM_PATTERN.matcher(pemTxt);
        while (matcher.find()) {
            trimmed.append(matcher.group());
            trimmed.append("\n");
        }
        String txt = trimmed.toString();
        return parseCertificates(txt.getBytes());
    }

    /**
     * The text of a certificate file, one char a byte: PEM blocks, else binary DER. A file with no
     * certificate in it is refused.
     */
    public static X509Certificate[] parseCertificates(String certTxt) {
        // Any single PEM marker routes the whole text to parsePem; otherwise ISO-8859-1 maps each
        // char 0–255 back to the same byte value for DER parsing.
        X509Certificate[] certs = PEM_PATTERN.matcher(certTxt).find() ? parsePem(certTxt) : parseCertificates(certTxt.getBytes(StandardCharsets.ISO_8859_1));
        // The empty result becomes an error here, so callers of this overload never receive an
        // empty array.
        if (certs.length == 0) {
            throw new ExCertificateProblem("No certificate found");
        }
        return certs;
    }

    /**
     * Any CertificateException from the X.509 factory is wrapped in ExCertificateProblem.
     */
    private static X509Certificate[] parseCertificates(byte[] certData) {
    	ByteArrayInputStream certStream =  new ByteArrayInputStream(certData);
    	try {
	    	CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
	    	return collectionToX509Array(certificateFactory.generateCertificates(certStream));
    	} catch (CertificateException e) {
    		throw new ExCertificateProblem("Could not create certificates", e);
    	}
    }

    public static Key parseRsaPrivateKey(byte[] key) {
        return parsePrivateKey(key, "RSA");
    }

    /**
     * Expects PKCS#8 DER bytes; every failure, from a bad encoding to an unknown algorithm, is
     * rethrown as ExCertificateProblem.
     */
    private static Key parsePrivateKey(byte[] key, String algorithm) {
    	try {
	        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
	        KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
	        return keyFactory.generatePrivate(keySpec);
    	} catch (Exception e) {
    		throw new ExCertificateProblem("Could not create key", e);
    	}
    }

    /**
     * The header and footer written here are the first alternative of PEM_PATTERN.
     */
    public static String toPem(X509Certificate cert) throws CertificateEncodingException {
    	String pem = "-----BEGIN CERTIFICATE-----\n";
    	byte[] encoded = cert.getEncoded();
    	String base64 = Base64.encode(encoded, true);
    	pem += base64 + "\n";
    	pem += "-----END CERTIFICATE-----\n";
    	return pem;
    }

    /**
     * Splits an RFC 2253 name on unescaped commas; a backslash escapes a following comma or
     * backslash, which is kept without the escape, so "CN=a\,b,O=c" gives ["CN=a,b", "O=c"]. A
     * trailing empty attribute is not added.
     */
    private static List splitDn(String dn) {
        List attributeList = new ArrayList();
        boolean quote = false;
        StringBuffer attribute = new StringBuffer();
        for (int i = 0; i < dn.length(); i++) {
            char ch = dn.charAt(i);
            if (ch == '\\') {
                if (quote) {
                    attribute.append("\\");
                    quote = false;
                } else {
                    quote = true;
                }
            } else if (ch == ',') {
                if (quote) {
                    attribute.append(",");
                    quote = false;
                } else {
                	String nextAttibute = attribute.toString();
                	attributeList.add(nextAttibute);
                	attribute.setLength(0);
                }
            } else {
                attribute.append(ch);
            }
        }
        if (attribute.length() > 0) {
        	String nextAttibute = attribute.toString();
        	attributeList.add(nextAttibute);
        }
        return attributeList;
    }

    /**
     * Writes subject, alternative names, serial, validity, key and signature details, key usages,
     * issuer and three fingerprints, in that order.
     */
    public static void writeCertificate(ElementWriter writer, X509Certificate certificate) throws NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException {
    	writer.startElement("subject", null);
    	writeSubject(writer, certificate.getSubjectX500Principal());
    	writer.endElement();
    	Collection alternativeNames = certificate.getSubjectAlternativeNames();
    	if (Utils.isNotEmpty(alternativeNames)) {
    		writer.startElement("subject-alternative", null);
    		for (Iterator iterator = alternativeNames.iterator(); iterator.hasNext();) {
    			List alternative = (List) iterator.next();
    			// Each alternative-name entry is a two-element list holding an Integer GeneralName
    			// tag and its value; the switch maps tags 0–8 to the names in the GeneralName
    			// choice, anything else to "unknown".
    			Integer type = (Integer) alternative.get(0);
    			Object value = alternative.get(1);
    			String name;
    			switch(type.intValue()) {
    				case 0:
    					name = "otherName";
    					break;
    				case 1:
    					name = "rfc822Name";
    					break;
    				case 2:
    					name = "dNSName";
    					break;
    				case 3:
    					name = "x400Address";
    					break;
    				case 4:
    					name = "directoryName";
    					break;
    				case 5:
    					name = "ediPartyName";
    					break;
    				case 6:
    					name = "uniformResourceIdentifier";
    					break;
    				case 7:
    					name = "iPAddress";
    					break;
    				case 8:
    					name = "registeredID";
    					break;
    				default:
    					name = "unknown";
    					break;
    			}
    			// Values in RFC 2253 hex form ("#...") are decoded before output; others pass
    			// through unchanged.
    			writer.writeElement(
    				"attribute",
    				new String[] {
    					"name",
    					name,
    				},
    				value == null ? null : decodeHashValue(value.toString())
    			);
    		}
    		writer.endElement();
    	}
    	// Serial number as uppercase hexadecimal, so 255 is written as "FF".
    	writer.writeElement("serial", null, certificate.getSerialNumber().toString(16).toUpperCase());
    	writer.startElement("validity", null);
    	writer.writeValue("from", certificate.getNotBefore());
    	writer.writeValue("to", certificate.getNotAfter());
    	boolean valid = isCurrent(certificate);
    	if (valid) {
    		// Whole days left on the policy clock, truncated by integer division: 36 hours
    		// remaining gives 1.
    		long remaining = (certificate.getNotAfter().getTime() - TimeUtil.policyTime()) / 24L / 60L / 60L / 1000L;
    		writer.writeElement("valid", new String[] {"remaining", String.valueOf(remaining)}, true);
    	} else {
    		writer.writeFlag("valid", false);
    	}
    	writer.endElement();

    	PublicKey publicKey = certificate.getPublicKey();
    	if (publicKey != null) {
	    	writer.startElement("key", null);
	    	writer.writeElement("algorithm", null, publicKey.getAlgorithm());
	    	writer.writeElement("format", null, publicKey.getFormat());
    	}
    	
    	writer.startElement("signature", null);
    	writer.writeElement("algorithm", null, certificate.getSigAlgName());
    	// Signature byte count shifted left by 3 is its length in bits, e.g. 256 bytes gives 2048.
    	writer.writeValue("length", certificate.getSignature().length << 3);
    	writer.endElement();
    	writer.endElement();
    	
    	// The array follows the KeyUsage bit order, index 0 digitalSignature through 8
    	// decipherOnly; each set bit writes one usage element.
    	boolean[] keyUsage = certificate.getKeyUsage();
    	if (keyUsage != null) {
    		if (keyUsage[0]) {
    			writer.writeElement("usage", null, "digitalSignature");
    		}
    		if (keyUsage[1]) {
    			writer.writeElement("usage", null, "nonRepudation");
    		}
    		if (keyUsage[2]) {
    			writer.writeElement("usage", null, "keyEncipherment");
    		}
    		if (keyUsage[3]) {
    			writer.writeElement("usage", null, "dataEncipherment");
    		}
    		if (keyUsage[4]) {
    			writer.writeElement("usage", null, "keyAgreement");
    		}
    		if (keyUsage[5]) {
    			writer.writeElement("usage", null, "keyCertSign");
    		}
    		if (keyUsage[6]) {
    			writer.writeElement("usage", null, "cRLSign");
    		}
    		if (keyUsage[7]) {
    			writer.writeElement("usage", null, "encipherOnly");
    		}
    		if (keyUsage[8]) {
    			writer.writeElement("usage", null, "decipherOnly");
    		}
    	}

    	writer.startElement("issuer", null);
    	writeSubject(writer, certificate.getIssuerX500Principal());
    	writer.endElement();
    	writer.startElement("fingerprint", null);
    	// All three digests are taken over the same DER encoding of the certificate.
    	byte[] encoded = certificate.getEncoded();
    	writer.writeElement("md5", null, toFingerprint(MessageDigest.getInstance("MD5").digest(encoded)));
    	writer.writeElement("sha-1", null, toFingerprint(MessageDigest.getInstance("SHA-1").digest(encoded)));
    	writer.writeElement("sha-256", null, toFingerprint(MessageDigest.getInstance("SHA-256").digest(encoded)));
    	writer.endElement();
    }

    /**
     * True when the name holds only digits and dots, as attribute types printed as OIDs do; an
     * empty name also returns true.
     */
    private static boolean isNumericOid(String oid) {
    	for (int i = 0; i < oid.length(); i++) {
    		char ch = oid.charAt(i);
    		if (ch != '.' && !Character.isDigit(ch)) {
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * Only values starting with '#' are hex-decoded; everything else is returned as given.
     */
    private static String decodeHashValue(String asn1Term) {
    	if (asn1Term.startsWith("#")) {
    		String hex = asn1Term.substring(1);
    		String decoded = decodeHex(hex);
    		asn1Term = decoded;
    	}
    	return asn1Term; 
    }

    /**
     * Turns each pair of hex digits into one byte, then tries decodeAsn1String; when that gives
     * null the hex digits are returned without the leading '#'.
     */
    private static String decodeHex(String hex) {
    	byte[] data = new byte[hex.length() / 2];
    	for (int i = 0, p = 0; i < hex.length(); i += 2) {
    		String term = new String();
    		term += hex.charAt(i); 
    		term += hex.charAt(i + 1);
    		int value = Integer.parseInt(term, 16);
    		data[p++] = (byte) value;
    	}
    	String decoded = decodeAsn1String(data);
    	return decoded == null ? hex : decoded;
    }

    /**
     * Decodes only an element whose first byte is 0x16, taking its length from the second byte and
     * its text from byte 2 on; for example bytes 16 02 68 69 give "hi". Any other first byte gives
     * null.
     */
    private static String decodeAsn1String(byte[] data) {
    	switch (data[0]) {
    		case 0x16:
    			int count = data[1];
    			return new String(data, 2, count);
    		default:
    			return null;
    	}
    }

    /**
     * Each attribute becomes an element with a name and an oid: a textual type is kept as name
     * with a null oid, while a numeric OID is kept as oid and gets its alias from oidMap (only the
     * email OID) with the value decoded, or a null name otherwise. Pieces without '=' are skipped.
     */
    private static void writeSubject(ElementWriter writer, X500Principal principal) {
    	Map<String,String> oidMap = new HashMap<String,String>();
    	oidMap.put("1.2.840.113549.1.9.1", "E"); // emailAddress
    	String subject = principal.getName("RFC2253");
    	List attributeList = splitDn(subject);
    	for (Iterator iterator = attributeList.iterator(); iterator.hasNext();) {
    		String attribute = (String) iterator.next();
    		if (attribute != null) {
	    		int separatorPosition = attribute.indexOf('=');
	    		if (separatorPosition != -1) {
		    		String name = attribute.substring(0, separatorPosition);
		    		String value = attribute.substring(separatorPosition + 1);
		    		String oid = null;
		    		if (isNumericOid(name)) {
		    			oid = name;
			    		String oidAlias = oidMap.get(name);
			    		if (oidAlias != null) {
			    			name = oidAlias;
			    			String decoded = decodeHashValue(value);
			    			if (decoded != null) {
			    				value = decoded;
			    			}
			    		} else {
			    			name = null;
			    		}	
		    		}
		    		writer.writeElement(
		    			"attribute",
		    			new String[] {
		    				"name",
		    				name,
		    				"oid",
		    				oid
		    			},
		    			value
		    		);
	    		}
    		}
    	}
    }

    /**
     * Two uppercase hex digits per byte, joined by colons; masking with 0xFF keeps negative bytes
     * positive, so 0x0A and 0xFF give "0A:FF".
     */
    private static String toFingerprint(byte[] digest) {
    	StringBuffer fingerprint = new StringBuffer();
    	for (int i = 0; i < digest.length; i++) {
    		if (i > 0) {
    			fingerprint.append(":");
    		}
    		String hex = Integer.toHexString(digest[i] & 0xFF);
    		if (hex.length() == 1) {
    			fingerprint.append("0");
    		}
    		fingerprint.append(hex);
    	}
    	return fingerprint.toString().toUpperCase();
    }

    private static boolean matchesHostname(String hostname, String name) {
    	if (hostname.equalsIgnoreCase(name)) {
    		return true;
    	}

    	if (name.startsWith("*.")) {
    		String pattern = name.substring(2);
    		int dotPosition = hostname.indexOf('.');
    		if (dotPosition == -1) {
    			return false;
    		}
    		String domain = hostname.substring(dotPosition + 1);
    		if (domain.equalsIgnoreCase(pattern)) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Tries the common name first, then each dNSName (tag 2) alternative name; any error while
     * reading alternative names is logged and the result is false.
     */
    public static boolean matchesHost(X509Certificate certificate, String hostname) {
    	String alias = extractCommonName(certificate.getSubjectX500Principal());
    	if (alias != null && matchesHostname(hostname, alias)) {
    		return true;
    	}
	    try {
	    	/*
	    	 * SubjectAlternativeName ::= GeneralNames
	    	 * GeneralNames ::= SEQUENCE SIZE (1..MAX) OF GeneralName
	    	 * GeneralName ::= CHOICE {
	    	 *      otherName                       [0]     OtherName,
	    	 *      rfc822Name                      [1]     IA5String,
	    	 *      dNSName                         [2]     IA5String,
	    	 *      x400Address                     [3]     ORAddress,
	    	 *      directoryName                   [4]     Name,
	    	 *      ediPartyName                    [5]     EDIPartyName,
	    	 *      uniformResourceIdentifier       [6]     IA5String,
	    	 *      iPAddress                       [7]     OCTET STRING,
	    	 *      registeredID                    [8]     OBJECT IDENTIFIER
	    	 * }
	    	 */

	        Collection altList = certificate.getSubjectAlternativeNames();
	        List names = null;
	        if (!Utils.isEmpty(altList)) {
	            for (Iterator it = altList.iterator(); it.hasNext();) {
	                List altItem = (List) it.next();
	                Integer type = (Integer) altItem.get(0);
	                Object value = altItem.get(1);
	                if (type.intValue() == 2) {
	                	names = ReadBuffer.appendItem(names, decodeHashValue(value.toString()));
	                }
	            }
	        }
	        if (names != null) {
	        	for (Iterator iterator = names.iterator(); iterator.hasNext();) {
	        		String name = (String) iterator.next();
	        		if (matchesHostname(hostname, name)) {
	        			return true;
	        		}
	        	}
	        }
	    } catch (Throwable e) {
	    	ErrorLog.logError("Extracting alternate names from certificate", e);
	    }
    	return false;
    }

    /**
     * Uses the default RFC 2253 form: names of three characters or fewer give null, a name without
     * "CN=" is returned whole, and otherwise the text after the first "CN=" up to the next comma
     * is returned, e.g. "CN=host.example,O=Org" gives "host.example".
     */
    public static String extractCommonName(X500Principal principal) {
    	String subject = principal.getName();
    	if (subject == null) {
    		return null;
    	}
    	if (subject.length() <= 3) {
    		return null;
    	}
    	int commonNamePosition = subject.indexOf("CN=");
    	if (commonNamePosition == -1) {
    		return subject;
    	}
    	String commonName = subject.substring(commonNamePosition + 3); 
    	int commaPosition = commonName.indexOf(",");
    	if (commaPosition >= 0) {
    		commonName = commonName.substring(0, commaPosition);
    	}
    	return commonName;
    }
}
