package ZaldaRia;

import java.math.BigInteger;

class KeyParams extends BaseKey {
	public KeyParams(ByteReader reader, String password) {
		try {
			firstValue = new BigInteger(1, reader.readBytes());
			secondValue = new BigInteger(1, reader.readBytes());
			thirdValue = new BigInteger(1, reader.readBytes());
			fourthValue = new BigInteger(1, reader.readBytes());
		} catch (Exception e) { throw new AppException(280, "Error decoding key: password was incorrect."); }
			
		applyPassword(password);
	}
}
