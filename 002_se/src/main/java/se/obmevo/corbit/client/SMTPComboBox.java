/*
 * Lists the known SMTP setups sorted by name, ignoring case, and can select one by its VCID.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.BComboBox;
import com.pelbera.util.TextUtil;

import java.util.Comparator;

import javafx.collections.transformation.SortedList;

import se.obmevo.corbit.common.SMTPModel;

public class SMTPComboBox extends BComboBox<SMTPModel> {

	public SMTPComboBox() {
		getStyleClass().add("smtp-combo");
		setPromptText(TextUtil.get("prompt-selectSMTP"));
		cellLeftProperty().set(TextUtil.get("smtp"));
		// The SortedList is a live view of the manager's models, so additions and removals there
		// show up here in name order.
		setItems(new SortedList<>(CorbitClientUtil.getSMTPManager().getDataModels(), new Comparator<SMTPModel>() {
			@Override
			public int compare(SMTPModel o1, SMTPModel o2) {
				return o1.getName().compareToIgnoreCase(o2.getName());
			}
		}));
	}

	public void setSelectedSMTPVCID(String strVCID) {
		// Clearing first means an unknown or null id leaves nothing selected, rather than the old
		// choice.
		this.setValue(null);
		for (SMTPModel data : getItems()) {
			if (data.getVCID().equals(strVCID)) {
				setValue(data);
				break;
			}
		}
	}
}
