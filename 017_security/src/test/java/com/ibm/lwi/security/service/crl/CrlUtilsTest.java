/*
 * Creates a test CA with Bouncy Castle and has it sign two certificates: serial 1001 is kept good
 * and serial 1002 is revoked. It then writes a CRL revoking 1002 to a temporary file.
 * CustomerCrlUtils is checked against that CRL file, and InternalCrlUtils against a Base64-encoded
 * text list that revokes the same certificate.
 */
package com.ibm.lwi.security.service.crl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A CA issues a good and a revoked certificate; the CRL file and the internal list revoke the second. */
public class CrlUtilsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static final X500Name CA = new X500Name("CN=LWI Test CA,O=LWI");
	static X509Certificate good, revoked;
	static File crlFile;

	@BeforeClass
	public static void makeCaCertificatesAndCrl() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		// 2048-bit RSA keys are used for the CA and for both certificates.
		gen.initialize(2048);
		KeyPair caKeys = gen.generateKeyPair();
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate());
		// Both certificates come from the same signer and issuer name as the CRL, so the CRL entry
		// matches the revoked certificate by issuer and serial.
		good = issue(signer, BigInteger.valueOf(1001), gen.generateKeyPair());
		revoked = issue(signer, BigInteger.valueOf(1002), gen.generateKeyPair());

		// The CRL's thisUpdate is the current time.
		X509v2CRLBuilder crl = new X509v2CRLBuilder(CA, new Date());
		crl.addCRLEntry(revoked.getSerialNumber(), new Date(), CRLReason.keyCompromise);
		crlFile = tmp.newFile("customer.crl");
		// The file holds the DER encoding of the signed CRL.
		Files.write(crlFile.toPath(), crl.build(signer).getEncoded());
	}

	static X509Certificate issue(ContentSigner signer, BigInteger serial, KeyPair keys) throws Exception {
		long now = System.currentTimeMillis();
		// The certificate is valid from one minute ago (60000 ms) to one hour ahead (3600000 ms),
		// so it is currently valid.
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(CA, serial,
				new Date(now - 60000), new Date(now + 3600000), new X500Name("CN=host" + serial), keys.getPublic()).build(signer));
	}

	@Test
	public void customerCrlFile() {
		CustomerCrlUtils crls = CustomerCrlUtils.getInstance(crlFile.getPath());
		assertTrue(crls.isCrlAvailable());
		assertTrue(crls.isCertRevoked(revoked));
		assertFalse(crls.isCertRevoked(good));
	}

	@Test
	public void internalBase64List() throws Exception {
		// Each entry is a serial number, an underscore, the issuer name, :: and a reason. The line
		// starting with # is not counted, which is why the list holds two entries. The second
		// entry is a serial of another issuer.
		String list = "# revoked\n" + revoked.getSerialNumber() + "_" + revoked.getIssuerDN().getName() + "::key compromise\n"
				+ "12_CN=Other CA::other\n";
		File file = tmp.newFile("internal.crl");
		// The file holds MIME Base64 text rather than the plain list. The MIME encoder breaks its
		// output into lines.
		Files.write(file.toPath(), Base64.getMimeEncoder().encode(list.getBytes(StandardCharsets.UTF_8)));

		InternalCrlUtils internal = InternalCrlUtils.getInstance(file.getPath());
		assertTrue(internal.isCrlAvailable());
		assertTrue(internal.isCertRevoked(revoked));
		assertFalse(internal.isCertRevoked(good));
		assertEquals(2, internal.getRevokedCertSerialNoList().size());
		// The two-argument form checks the certificate against the list it is given.
		assertTrue(internal.isCertRevoked(revoked, internal.getRevokedCertSerialNoList()));
	}
}
