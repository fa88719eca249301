package selnetro.jio.webcomponents;

import com.cryptomathic.signer.api.user.KeyEntry;
import com.cryptomathic.signer.common.utils.SignerDataFolder;
import com.cryptomathic.signer.sdk.user.DecryptionFactory;
import com.cryptomathic.signer.sdk.user.IncrementalSignerSignature;
import com.cryptomathic.signer.sdk.user.SignatureFactory;
import com.cryptomathic.signer.sdk.user.SignerUserConnection;
import com.cryptomathic.signer.sdk.user.utils.AuthenticationToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;

public class UserSDKDemo {

    private static String username = "123456789031";
    private static String password = "<password>";
    private static String message = "tesssss";
    private static String hostname = "10.8.0.18";
    private static int portnumber = 9123;


    private static void help(String error) {
        if (error != null)
            System.out.println(error);
        System.out.println("Syntax:");
        System.out.println("  java -jar signer-sdk-user.jar [<username> <password> [<hostname>] | help]");
        System.out.println();
    }

    public static void main(String[] args) throws Exception {

        //displays help
        if( args.length == 1 && args[0].toLowerCase().equals("help")) {
            help(null);
            System.exit(0);
        }
        //should have the right number of arguments
        if( args.length != 0 && args.length != 2 && args.length != 3) {
            help("Wrong number of arguments");
            System.exit(1);
        }
        //sets the arguments values on global vars
        if( args.length >= 2 ){
            username = args[0];
            password = args[1];
        }
        if( args.length == 3 ){
            hostname = args[2];
        }
        // builds signer's URL
        String signerUrl = "signer://"+hostname+":"+portnumber;


        // Creates Signer connection
        // Main input is the signer URL string.
        // Another parameter is the local file where connection parameters are cached.
        // Next parameter is the file where the certificate trust store (ctk.bin) is cached.
        File conParamsFile = new File(SignerDataFolder.getSignerProgramDataFolder(), "ConnectionParameters.properties");
        File ctkFile = new File(SignerDataFolder.getSignerProgramDataFolder(), "ctk.bin");
        SignerUserConnection userConn = new SignerUserConnection(signerUrl, conParamsFile, ctkFile);


        // Connects to signer server
        userConn.connect();

        // Logon
        SignerUserConnection.LoginStatus loginStatus = userConn.logon(username, password);

        // Every login status continues with the same steps
        switch (loginStatus) {
            default:
                // we want to escalate credentials...
                List<KeyEntry> keys = userConn.getKeys();

                    List<AuthenticationToken> tokens = userConn.getTokens();

                    AuthenticationToken tokenToUse = tokens.get(0);
                    // If SMS token
                    if (tokenToUse.getTokenType().equals("SMS")) {
                        // SMS needed to be send
                        userConn.getChallenge(tokenToUse);
                    }

                    // Here we just asks for OTP...
                    System.out.printf("Enter OTP from token %s: ", tokens.get(0).getTokenSerial());
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String otp = in.readLine();

              // Here we use the OTP to escalate.
                userConn.escalate(otp, tokens.get(0));

                // Now let sign and decrypt with one of the keys
                KeyEntry key = keys.get(0);
                // Sign
               IncrementalSignerSignature toBeSigned = SignatureFactory.getPkcs1Sha256Signature();
                toBeSigned.update(message.getBytes("UTF-8"));
                toBeSigned.complete();

                // Signs with the selected key on the server
                byte[] signature = userConn.sign(key, password, toBeSigned);

                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(key.publicKey);
                RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

                Signature verifier = Signature.getInstance("SHA256withRSA");
                verifier.initVerify(pubKey);
                verifier.update(message.getBytes("UTF-8"));
               boolean verified = verifier.verify(signature);
                System.out.println("signature verified: " + String.valueOf(verified));


                // raw used to encrypt the message
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, pubKey);
                byte[] encryptedKey = cipher.doFinal(message.getBytes("UTF-8"));

              // Now we decrypt encryptedKey on the server with the key's private key.
                byte[] decryptedKey = userConn.decrypt(key, password, DecryptionFactory.doPkcs1Decryption(encryptedKey));
                System.out.println("Decrypted message/key: " + new String(decryptedKey, "UTF-8") );


                // When done - logoff.
                userConn.logoff();

                // Disconnect
                userConn.disconnect();
                break;
        }
    }

}
