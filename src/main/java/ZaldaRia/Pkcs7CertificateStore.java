/*
 * Certificate store loaded from PKCS#7 data. loadBlob takes raw bytes, or a file path when the
 * blob type is 11, and reads the file's contents in that case. It strips an optional "-----BEGIN
 * PKCS7-----" armor and Base64-decodes the body, then parses a SignedData structure and adds each
 * embedded certificate, with its subject, to the inherited list. findCertificate picks one entry
 * by subject or by encoded bytes, records it as the store's selection and returns its details.
 */
package ZaldaRia;

import java.io.File;
import java.io.FileInputStream;

public class Pkcs7CertificateStore extends CertificateStoreBase implements CertificateSource
{
	protected Pkcs7CertificateStore()
	{
	}
	
	@Override
	public void loadBlob(int blobType, byte[] certBytes, String password)
	{
		// blob type 11: the bytes hold a file path
		if(blobType == 11)
		{
			// The path is the bytes converted to a string. A missing file raises error 303 and a
			// read failure raises error 305.
			File certFile = new File(StringUtils.bytesToString(certBytes));
			
			if(!certFile.exists())
			{
				throw new AppException(303, "Could not open file (" + certFile.getName() + ").");
			}
			
			ByteArrayBuilder dataBuffer = new ByteArrayBuilder();
			
			byte[] buf = new byte[64 * 1024];
			int actual = 0;
			
			try
			{
				FileInputStream in = new FileInputStream(certFile);
				
				// Reads in 64 KB chunks until read reports end of file.
				while((actual = in.read(buf)) > 0)
				{
					dataBuffer.append(buf,0, actual);
				}
				
				in.close();
			}
			catch(Exception ex)
			{
				throw new AppException(305, "Could not read file (" + certFile.getName() + ").");
			}
			
			certBytes = dataBuffer.toByteArray();
		}
		
		byte[] begin = StringUtils.stringToBytes("-----BEGIN PKCS7-----");
		byte[] end = StringUtils.stringToBytes("-----END PKCS7-----");
		
		// Armored input must start exactly with the header. Anything else is passed to the parser
		// as binary data.
		boolean isBase64 = ByteArrayBuilder.regionMatches(begin, 0, certBytes, 0, begin.length);
		
		if(isBase64)
		{
			// Skips the CR and LF bytes right after the header, so the Base64 body starts at its
			// first character.
			int ptr=begin.length;
			
			while(ptr < certBytes.length && (certBytes[ptr] == 13 || certBytes[ptr] == 10)) ptr++;
			
			int endPos = ByteArrayBuilder.indexOf(certBytes, end);
			
			if(endPos < 0)
			{
				throw new AppException(0, "Can note find '-----END PKCS7-----' in the P7B file.");
			}
			
			// Steps back from the footer over trailing line breaks. For bytes "...AB\r\n-----END",
			// endPos lands on "B", and the copy covers ptr through endPos inclusive.
			endPos--;
			
			while(endPos >= 0 && (certBytes[endPos] == 13 || certBytes[endPos] == 10)) endPos--;
			
			certBytes = StringUtils.base64Decode(StringUtils.copyRange(certBytes, ptr, endPos-ptr+1));
		}
		
		parsePkcs7(certBytes);
	}
	
	private void parsePkcs7(byte[] data)
	{
		ContentInfo top = new ContentInfo();
		top.decode(data);
		
		// Only SignedData content is accepted; any other content type raises error 271.
		if(!(top.content.inner instanceof SignedData))
		{
			throw new AppException(271, "Blob is not a correct PKCS7 structure.");
		}
		
		SignedData signedData = (SignedData)top.content.inner;
		
		for(int i=0;i<signedData.certificates.size();i++)
		{
			CertificateEntry newCert = new CertificateEntry();
			newCert.certificate = (CertificateData)signedData.certificates.get(i);
			newCert.subject = getSubject(newCert.certificate);
			certificates.add(newCert);
		}
	}

	@Override
	public CertificateInfo findCertificate(String subject, byte[] encoded)
	{
		CertificateEntry selection = null;
		
		// Every entry is checked. "*" takes the last entry. An exact case-insensitive subject
		// match replaces any earlier choice. A substring match counts only while nothing has been
		// chosen yet. Equal encoded bytes select that entry whatever its subject. For subjects
		// "CN=Alpha" then "CN=Al", a search for "CN=Al" first takes "CN=Alpha" as a substring
		// match and then switches to "CN=Al" on the exact match.
		for(int i=0;i<certificates.size(); i++)
		{
			CertificateEntry currentCert = (CertificateEntry)certificates.get(i);
			
			String currentSubject = getSubject(currentCert.certificate);
			
			if(subject.equals("*"))
			{
				selection = currentCert;
			}
			else if(StringUtils.equalsIgnoreCase(currentSubject, subject))
			{
				selection = currentCert;
			}
			else if(selection == null && currentSubject.toLowerCase().indexOf(subject.toLowerCase()) > -1)
			{
				selection = currentCert;
			}
			
			if(StringUtils.bytesEqual(encoded, getEncoded(currentCert.certificate)))
			{
				selection = currentCert;
			}
		}
		
		CertificateInfo result = new CertificateInfo();
		
		if(selection != null)
		{
			// The choice is kept in selectedSubject and selectedHandle; when nothing matches,
			// error 272 is raised instead.
			selectedSubject = getSubject(selection.certificate);
			byte[] raw = getEncoded(selection.certificate);
			
			result.setEncoded(raw);
			result.setIssuer(getIssuer(selection.certificate));
			result.setSerialNumber(getSerialNumber(selection.certificate));
			result.setPublicKey(getPublicKey(selection.certificate));
			result.setEffectiveDate(getEffectiveDate(selection.certificate));
			result.setSubject(selection.subject);
			result.setExpirationDate(getExpirationDate(selection.certificate));
			result.setKeyUsage(getKeyUsage(selection.certificate));
			result.setSignatureAlgorithm(getSignatureAlgorithm(selection.certificate));
			result.setVersion(getVersion(selection.certificate));
			result.setStoreSubject(selectedSubject);
			
			// Thumbprints are hex digests of the full encoded certificate.
			result.setMd5Thumbprint(DigestUtil.hexDigest("MD5", raw));
			result.setSha1Thumbprint(DigestUtil.hexDigest("SHA1", raw));
			result.setSha256Thumbprint(DigestUtil.hexDigest("SHA256", raw));
			
			result.setExtensions(getExtensions(selection.certificate));
			result.setKeyInfo(selection.keyInfo);
			
			selectedHandle = result.getHandle();
		}
		else
		{
			throw new AppException(272, "Cannot find specified certificate.");
		}
		
		return result;
	}
}
