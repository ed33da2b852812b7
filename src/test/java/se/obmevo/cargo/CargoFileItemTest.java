package se.obmevo.cargo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

import se.obmevo.cargo.system.CargoFile;

class CargoFileItemTest {

	private static CargoFileItem item(int iDropboxAppID) {
		CargoFile file = new CargoFile().setServerPath("/jobs").setFileName("a.pdf");
		file.setDropboxAppID(iDropboxAppID);
		return new CargoFileItem(file);
	}

	@Test
	void dropboxedItemEqualsItsCopyOnly() {
		assertEquals(item(3), item(3));
		assertNotEquals(item(0), item(3));
		assertNotEquals(item(3), item(0));
	}
}
