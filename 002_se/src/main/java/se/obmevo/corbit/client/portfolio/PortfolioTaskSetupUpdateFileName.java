/*
 * Builds the setup panel for a portfolio task that changes a file name, backed by a single
 * macro-aware text field. When the data source changes, its task setup XML is parsed into a
 * file-name task model and the name is shown in the field. On save, a fresh task model is filled
 * in by the inherited updateTask, given the field's text, and written back to the data source as
 * XML.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.util.TextUtil;

import java.io.IOException;

import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.portfolio.PortfolioTaskUpdateFileNameModel;
import se.obmevo.fx.control.MacroTextField;

public class PortfolioTaskSetupUpdateFileName extends APortfolioTaskSetupAsset {
    
    private Label mlblFileName = null;
    private MacroTextField mtfFileName = null;
    
	public PortfolioTaskSetupUpdateFileName(final PortfolioServerBridge serverBridge) {
		super(serverBridge);		
	}

    /**
     * Runs the inherited clearing first, then empties the file-name field.
     */
    @Override
    protected void clearImpl() {
        super.clearImpl();
        getTextFieldFileName().clear();
    }
    
	@Override
	public void dataModelChanged(final IPortfolioServerDataSource mod) {
		super.dataModelChanged(mod);
		
		final PortfolioTaskUpdateFileNameModel mdlTask = new PortfolioTaskUpdateFileNameModel();
		mdlTask.setXML(mod.getPortfolioTaskSetup());
		
		getTextFieldFileName().setText(mdlTask.getFileName());
		
	}
	
    private Label getLabelFileName() {
    	if (mlblFileName == null) {
    		mlblFileName = new Label(TextUtil.get("fileNameChange"));
    	}
    	
    	return mlblFileName;
    }
	
	
    /**
     * Created once; every text change fires the inherited invalidation listener.
     */
    private MacroTextField getTextFieldFileName() {
    	if (mtfFileName == null) {
    		mtfFileName = new MacroTextField(CorbitClientUtil.getMacroListFull());
    		mtfFileName.textProperty().addListener(getInvalidationListener());
    	}
    	
    	return mtfFileName;
    }

    
    /**
     * The label goes in column 0 and the field in column 1 of row iRow, and the field grows to
     * take spare width.
     */
    @Override
    protected void updateContentImpl(final GridPane pnl, final int iRow) {
        int iRow2 = iRow;
        
        pnl.add(getLabelFileName(), 0, iRow2, 1, 1);
        pnl.add(getTextFieldFileName(), 1, iRow2++, 1, 1);
        GridPane.setFillWidth(getTextFieldFileName(), true);
		GridPane.setHgrow(getTextFieldFileName(), Priority.ALWAYS);
		
    }
    
	
	@Override
	public void updateToDataModel(final IPortfolioServerDataSource mod) {
		final PortfolioTaskUpdateFileNameModel mdlTask = new PortfolioTaskUpdateFileNameModel();		
		updateTask(mdlTask);
		
		
		mdlTask.setFileName(getTextFieldFileName().getText());
		
		// If toXML throws, setPortfolioTaskSetup is never reached, so the data source keeps its
		// previous setup and the error is only printed.
		try {
			mod.setPortfolioTaskSetup(mdlTask.toXML());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
	}

}
