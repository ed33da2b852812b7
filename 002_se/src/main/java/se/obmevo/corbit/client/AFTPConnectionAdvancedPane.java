/*
 * A JavaFX pane for the advanced settings of an FTP connection: port, data encoding, a
 * passive-mode switch and the FTPS connection strategy. Each control is built lazily by its
 * getter, and the constructor builds the grid through getPaneMain and fillMainContent. A listener
 * on the parent setup pane's connection type disables the passive switch for SFTP and the strategy
 * controls for anything but FTPS. It also moves the port to the new type's default when the field
 * still held the old default. Edits to each input report to the inherited invalidation listener,
 * and callers read and write values through the public getters and setters.
 */
package se.obmevo.corbit.client;

import com.pelbera.fx.AChangePane;
import com.pelbera.fx.BToggleSwitch;
import com.pelbera.fx.util.CommonFXUIUtil;
import com.pelbera.util.TextUtil;

import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import se.obmevo.core.ftp.FTPConnectionType;
import se.obmevo.core.ftp.FTPSConnectionStrategy;

public class AFTPConnectionAdvancedPane extends AChangePane {

    private AFTPConnectionSetupPane mpnlParent;
    private GridPane mpnlMain;
    private BToggleSwitch mchbPassiveMode;
    private Label mlblPort;
    private TextField mtfPort;
    private Button mbtnSetDefaultPort;
    private Label mlblEncoding;
    private TextField mtfEncoding;
    private ToggleGroup mgrpStrategy;
    private Label mlblStrategy;
    private RadioButton mrbtnStrategyImplicit;
    private RadioButton mrbtnStrategyAuthSSL;
    private RadioButton mrbtnStrategyAuthTLS;

    public AFTPConnectionAdvancedPane(AFTPConnectionSetupPane parent) {
        super();
        this.mpnlParent = parent;
        // This is a change listener, so it runs only when the type changes. The enabled states are
        // not set for the type already present when the pane is constructed.
        this.mpnlParent.ftpConnectionTypeProperty().addListener((p, o, n) -> {
            getTogglePassive().setDisable(getMainConnectionPane().getConnectionType() == FTPConnectionType.SFTP);
            getLabelStrategy().setDisable(getMainConnectionPane().getConnectionType() != FTPConnectionType.FTPS);
            getRadioStrategyImplicit().setDisable(getMainConnectionPane().getConnectionType() != FTPConnectionType.FTPS);
            getRadioStrategyAuthSSL().setDisable(getMainConnectionPane().getConnectionType() != FTPConnectionType.FTPS);
            getRadioStrategyAuthTLS().setDisable(getMainConnectionPane().getConnectionType() != FTPConnectionType.FTPS);
            updatePort(o, n);
        });
        
        getChildren().add(getPaneMain());
        
        // The radio buttons are grouped only after getPaneMain has created them, so at most one
        // strategy can be selected.
        getRadioGroupStrategy().getToggles().add(getRadioStrategyImplicit());
        getRadioGroupStrategy().getToggles().add(getRadioStrategyAuthSSL());
        getRadioGroupStrategy().getToggles().add(getRadioStrategyAuthTLS());
    }

    @Override
    protected void clearImpl() {
        
    }

    /**
     * Lays out four rows starting at iRow: the port field with its default button, encoding, then
     * the passive switch spanning both columns, then the strategy buttons. It returns the next
     * free row, so starting at 0 returns 4. The labels and the toggle container share the same
     * class-name key, which is passed to CommonFXUIUtil.
     */
    protected int fillMainContent(GridPane pnl, int iRow) {
        HBox pnlPort;

        CommonFXUIUtil.bindWidth(getLabelPort(), this.getClass().getName() + "main");
        pnlPort = new HBox();
        pnlPort.setSpacing(13);
        pnlPort.getChildren().addAll(getTextFieldPort(), getButtonSetDefaultPort());
        pnl.add(getLabelPort(), 0, iRow, 1, 1);
        pnl.add(pnlPort, 1, iRow++, 1, 1);

        CommonFXUIUtil.bindWidth(getLabelEncoding(), this.getClass().getName() + "main");
        pnl.add(getLabelEncoding(), 0, iRow, 1, 1);
        pnl.add(getTextFieldEncoding(), 1, iRow++, 1, 1);

        
        pnl.add(CommonFXUIUtil.createToggleContainer(getTogglePassive(), this.getClass().getName() + "main"), 0, iRow++, 2, 1);
        
        CommonFXUIUtil.bindWidth(getLabelStrategy(), this.getClass().getName() + "main");
        pnl.add(getLabelStrategy(), 0, iRow, 1, 1);
        
        HBox pnlStrategy = new HBox();
        pnlStrategy.setSpacing(13);
        pnlStrategy.getChildren().addAll(getRadioStrategyImplicit(), getRadioStrategyAuthSSL(), getRadioStrategyAuthTLS());
        pnl.add(pnlStrategy, 1, iRow++, 1, 1);
        
        return iRow;
    }

    private Button getButtonSetDefaultPort() {
        if(mbtnSetDefaultPort == null) {
            mbtnSetDefaultPort = new Button(TextUtil.get("setDefaultPort"));
            mbtnSetDefaultPort.setOnAction(evt -> {
                // The default is taken from the connection type selected at click time, not from
                // when the button was built.
                getTextFieldPort().setText(getMainConnectionPane().getConnectionType().getDefaultPort() +"");
            });
        }
        return mbtnSetDefaultPort;
    }

    public String getEncoding() {
        return getTextFieldEncoding().getText();
    }

    public AFTPConnectionSetupPane getMainConnectionPane() {
        return mpnlParent;
    }

    /**
     * Falls back to IMPLICIT_SSL when neither AUTH button is selected, which includes the case
     * where no button in the group is selected.
     */
    public FTPSConnectionStrategy getFTPSConnectionStrategy() {
        return getRadioStrategyAuthSSL().isSelected()
                ? FTPSConnectionStrategy.AUTH_SSL
                : getRadioStrategyAuthTLS().isSelected()
                ? FTPSConnectionStrategy.AUTH_TLS
                : FTPSConnectionStrategy.IMPLICIT_SSL;
    }

    private Label getLabelEncoding() {
        if (mlblEncoding == null) {
            mlblEncoding = new Label(TextUtil.get("dataEncoding"));
        }
        return mlblEncoding;
    }

    private Label getLabelPort() {
        if (mlblPort == null) {
            mlblPort = new Label(TextUtil.get("port"));
        }
        return mlblPort;
    }

    private Label getLabelStrategy() {
        if (mlblStrategy == null) {
            mlblStrategy = new Label(TextUtil.get("ftpConnectionStrategy"));
        }
        return mlblStrategy;
    }

    private GridPane getPaneMain() {
        if (mpnlMain == null) {
            mpnlMain = new GridPane();
            mpnlMain.setHgap(8);
            mpnlMain.setVgap(8);
            fillMainContent(mpnlMain, 0);
        }
        return mpnlMain;
    }

    /**
     * Text that does not parse, including an empty field, yields the current connection type's
     * default port. A caller therefore always gets a number, but it cannot tell a typed value from
     * the fallback.
     */
    public int getPort() {
        try {
            return Integer.parseInt(getTextFieldPort().getText());
        } catch(Exception ex) {
            return getMainConnectionPane().getConnectionType().getDefaultPort();
        }
    }

    private ToggleGroup getRadioGroupStrategy() {
        if (mgrpStrategy == null) {
            mgrpStrategy = new ToggleGroup();
        }
        return mgrpStrategy;
    }

    private RadioButton getRadioStrategyAuthSSL() {
        if (mrbtnStrategyAuthSSL == null) {
            mrbtnStrategyAuthSSL = new RadioButton(TextUtil.get("ftpStrategyAuthSSL"));
            // Each strategy button reports selection changes to the inherited invalidation
            // listener, as the text fields and the passive switch do.
            mrbtnStrategyAuthSSL.selectedProperty().addListener(getInvalidationListener());
            GridPane.setFillWidth(mrbtnStrategyAuthSSL, false);
            GridPane.setHalignment(mrbtnStrategyAuthSSL, HPos.LEFT);
        }
        return mrbtnStrategyAuthSSL;
    }

    private RadioButton getRadioStrategyAuthTLS() {
        if (mrbtnStrategyAuthTLS == null) {
            mrbtnStrategyAuthTLS = new RadioButton(TextUtil.get("ftpStrategyAuthTLS"));
            mrbtnStrategyAuthTLS.selectedProperty().addListener(getInvalidationListener());
            GridPane.setFillWidth(mrbtnStrategyAuthTLS, false);
            GridPane.setHalignment(mrbtnStrategyAuthTLS, HPos.LEFT);
        }
        return mrbtnStrategyAuthTLS;
    }

    private RadioButton getRadioStrategyImplicit() {
        if (mrbtnStrategyImplicit == null) {
            mrbtnStrategyImplicit = new RadioButton(TextUtil.get("ftpStrategyImplicitSSL"));
            mrbtnStrategyImplicit.selectedProperty().addListener(getInvalidationListener());
            GridPane.setFillWidth(mrbtnStrategyImplicit, false);
            GridPane.setHalignment(mrbtnStrategyImplicit, HPos.LEFT);
        }
        return mrbtnStrategyImplicit;
    }

    private TextField getTextFieldEncoding() {
        if (mtfEncoding == null) {
            mtfEncoding = new TextField();
            mtfEncoding.setPrefColumnCount(10);
            mtfEncoding.setPromptText(TextUtil.get("encodingPrompt"));
            mtfEncoding.textProperty().addListener(getInvalidationListener());
        }
        return mtfEncoding;
    }

    private TextField getTextFieldPort() {
        if (mtfPort == null) {
            mtfPort = new TextField();
            mtfPort.setPrefColumnCount(5);
            mtfPort.setPromptText(TextUtil.get("port"));
            mtfPort.textProperty().addListener(getInvalidationListener());
        }
        return mtfPort;
    }

    private BToggleSwitch getTogglePassive() {
        if (mchbPassiveMode == null) {
            mchbPassiveMode = new BToggleSwitch();
            mchbPassiveMode.setText(TextUtil.get("passiveFTP"));
            mchbPassiveMode.selectedProperty().addListener(getInvalidationListener());
        }
        return mchbPassiveMode;
    }

    public boolean isPassive() {
        return getTogglePassive().isSelected();
    }

    public void setEncoding(String encoding) {
        getTextFieldEncoding().setText(encoding);
    }

    /**
     * The strategy must not be null, because a Java switch on a null enum throws
     * NullPointerException. Selecting through the group deselects the other two buttons.
     */
    public void setFTPSConnectionStrategy(FTPSConnectionStrategy strategy) {
        switch(strategy) {
            case AUTH_SSL:
                getRadioGroupStrategy().selectToggle(getRadioStrategyAuthSSL());
                break;
            case AUTH_TLS:
                getRadioGroupStrategy().selectToggle(getRadioStrategyAuthTLS());
                break;
            case IMPLICIT_SSL:
                getRadioGroupStrategy().selectToggle(getRadioStrategyImplicit());
                break;
        }
    }

    public void setPassive(boolean passive) {
        getTogglePassive().setSelected(passive);
    }

    /**
     * Zero or a negative port clears the field, so the prompt text shows instead of a meaningless
     * number. For example, setPort(-1) leaves the field empty.
     */
    public void setPort(int iPort) {
        getTextFieldPort().setText(iPort <= 0 ? "" : iPort+"");
    }

    /**
     * Called from the connection-type listener with the previous and new types, so that a port the
     * user typed by hand survives a type change.
     */
    private void updatePort(FTPConnectionType oldValue, FTPConnectionType newValue) {
        int iPort = getPort();
        // The port is replaced only when it is non-positive, or when it equals the old type's
        // default. With a custom value such as 2121, nothing changes unless 2121 is the old type's
        // default. If the new type is null, setPort(-1) empties the field.
        if(iPort <= 0 || (oldValue != null && oldValue.getDefaultPort() == iPort)) {
            setPort(newValue == null ? -1 : newValue.getDefaultPort());
        }
    }
}
