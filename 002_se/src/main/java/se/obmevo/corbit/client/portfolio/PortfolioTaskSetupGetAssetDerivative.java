/*
 * Builds and binds the form for a task that fetches a derived version of an asset, with output
 * file format, colorspace, resize width and height, resolution, source, endian, compression type
 * and quality. Each control is built lazily by its getter on first call. Getters for input
 * controls hook the control to the inherited invalidation listener, so edits are reported.
 * dataModelChanged parses the data source's task setup XML into a
 * PortfolioTaskGetAssetDerivativeModel and pushes its values into the controls, and
 * updateToDataModel reads the controls back into a fresh model and stores its XML. clearImpl puts
 * fixed defaults back, and updateContentImpl places the controls in grid rows.
 */
package se.obmevo.corbit.client.portfolio;

import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.fx.RoundButton;
import com.pelbera.util.TextUtil;

import java.io.IOException;

import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.controlsfx.control.PopOver;

import se.obmevo.Endian;
import se.obmevo.corbit.client.CorbitClientUtil;
import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.portfolio.PortfolioAssetDerivativeColorspace;
import se.obmevo.corbit.common.portfolio.PortfolioAssetDerivativeCompressionType;
import se.obmevo.corbit.common.portfolio.PortfolioAssetDerivativeFileFormat;
import se.obmevo.corbit.common.portfolio.PortfolioAssetDerivativeSource;
import se.obmevo.corbit.common.portfolio.PortfolioTaskGetAssetDerivativeModel;
import se.obmevo.fx.control.MacroTextField;

public class PortfolioTaskSetupGetAssetDerivative
extends
    APortfolioTaskSetupAsset
{

    private Label mlblOutputOptions;

    /**
     * Each control field stays null until its getter first builds it, so other code reaches the
     * controls through the getters, never through the fields directly.
     */
    private PortfolioAssetDerivativeFileFormatComboBox mcmbFileFormat;
    private Button mbtnFileFormatDisclaimer;
    private PopOver mpopFileFormatDisclaimer;

    private PortfolioAssetDerivativeColorComboBox mcmbCS;

    private Label mlblResize;
    private MacroTextField mtfResizeWidth;
    private MacroTextField mtfResizeHeight;

    private Label mlblResolution;
    private MacroTextField mtfResolution;

    private Label mlblSource;
    private RadioButton mrbtnSourceOriginal;
    private RadioButton mrbtnSourcePreview;
    /**
     * Radio buttons join this group when their getter creates them, which makes Original and
     * Preview mutually exclusive.
     */
    private ToggleGroup mtgrpSource;

    private Label mlblEndian;
    private RadioButton mrbtnEndianBig;
    private RadioButton mrbtnEndianLittle;
    /**
     * Holds the big and little endian radio buttons the same way, so exactly one endian choice can
     * be selected at a time.
     */
    private ToggleGroup mtgrpEndian;

    private PortfolioAssetCompressionTypeComboBox mcmbCompressionType;

    private Label mlblQuality;
    private Slider msliderCompressionQuality;

    public PortfolioTaskSetupGetAssetDerivative(
        PortfolioServerBridge bridge
    ) {
        super(bridge);
    }

    /**
     * Resets the form to JPEG, RGB, empty resize and resolution text, Original source, big endian,
     * no compression and quality 80, which lies inside the slider's 1 to 100 range.
     */
    @Override
    protected void
    clearImpl(
    ) {
        super.clearImpl();
        getComboFileFormat().setValue(PortfolioAssetDerivativeFileFormat.JPEG);
        getComboColorspace().setValue(PortfolioAssetDerivativeColorspace.RGB);
        getTextFieldResizeWidth().setText("");
        getTextFieldResizeHeight().setText("");
        getTextFieldResolution().setText("");
        // The group getter runs first and the radio getter then adds its new button to that same
        // cached group, so the button is a member before it is selected.
        getToggleGroupSource().selectToggle(getRadioSourceOriginal());
        getToggleGroupEndian().selectToggle(getRadioEndianBig());
        getComboCompressionType().setValue(PortfolioAssetDerivativeCompressionType.NONE);
        getSliderCompressionQuality().setValue(80.0);
    }

    /**
     * The base class handles its shared fields first, and then the derivative-specific values are
     * copied from the parsed setup into the controls.
     */
    @Override
    public void
    dataModelChanged(
        IPortfolioServerDataSource mod
    ) {
        super.dataModelChanged(mod);
        PortfolioTaskGetAssetDerivativeModel task = new PortfolioTaskGetAssetDerivativeModel();
        // A fresh model is filled from the setup XML each time, so nothing is kept from an earlier
        // load.
        task.setXML(mod.getPortfolioTaskSetup());
        getComboFileFormat().setValue(task.getFileFormat());
        getComboColorspace().setValue(task.getColorspace());
        getTextFieldResizeWidth().setText(task.getResizeWidth());
        getTextFieldResizeHeight().setText(task.getResizeHeight());
        getTextFieldResolution().setText(task.getResolution());
        // Only PREVIEW selects the preview button; any other value, including null, falls back to
        // Original. The endian line below works the same way, where only LITTLE picks little and
        // anything else picks big.
        getToggleGroupSource().selectToggle(task.getSource() == PortfolioAssetDerivativeSource.PREVIEW ? getRadioSourcePreview() : getRadioSourceOriginal());
        getToggleGroupEndian().selectToggle(task.getEndian() == Endian.LITTLE ? getRadioEndianLittle() : getRadioEndianBig());
        getComboCompressionType().setValue(task.getCompressionType());
        getSliderCompressionQuality().setValue(task.getCompressionQuality());
    }

    /**
     * Clicking the warning button shows the disclaimer pop-over anchored to this same button,
     * because the getter returns the cached instance and does not build a second one.
     */
    private Button
    getButtonFileFormatDisclaimer(
    ) {
        if (mbtnFileFormatDisclaimer == null) {
            mbtnFileFormatDisclaimer = new RoundButton(24f);
            mbtnFileFormatDisclaimer.setGraphic(PelberaFXUtil.createCircleIconPane(16, 12, "warning"));
            mbtnFileFormatDisclaimer.setOnAction(evt -> getPopFileFormatDisclaimer().show(getButtonFileFormatDisclaimer()));
        }
        return mbtnFileFormatDisclaimer;
    }

    /**
     * The cell-left text labels the combo inside its own cell, which is why the grid gives it no
     * separate label column and lets it span both columns.
     */
    private PortfolioAssetDerivativeColorComboBox
    getComboColorspace(
    ) {
        if (mcmbCS == null) {
            mcmbCS = new PortfolioAssetDerivativeColorComboBox();
            mcmbCS.cellLeftProperty().set(TextUtil.get("colorspace"));
            // Reports every change of the selected colorspace through the shared invalidation
            // listener.
            mcmbCS.valueProperty().addListener(getInvalidationListener());
            mcmbCS.setPromptText(TextUtil.get("prompt-colorspace"));
        }
        return mcmbCS;
    }

    private PortfolioAssetCompressionTypeComboBox
    getComboCompressionType(
    ) {
        if (mcmbCompressionType == null) {
            mcmbCompressionType = new PortfolioAssetCompressionTypeComboBox();
            mcmbCompressionType.cellLeftProperty().set(TextUtil.get("compression"));
            mcmbCompressionType.valueProperty().addListener(getInvalidationListener());
            mcmbCompressionType.setPromptText(TextUtil.get("prompt-selectCompression"));
        }
        return mcmbCompressionType;
    }

    /**
     * Builds the file format combo, whose value defaults to JPEG in clearImpl and is written out
     * by updateToDataModel.
     */
    private PortfolioAssetDerivativeFileFormatComboBox
    getComboFileFormat(
    ) {
        if (mcmbFileFormat == null) {
            mcmbFileFormat = new PortfolioAssetDerivativeFileFormatComboBox();
            mcmbFileFormat.cellLeftProperty().set(TextUtil.get("fileFormat"));
            mcmbFileFormat.valueProperty().addListener(getInvalidationListener());
            mcmbFileFormat.setPromptText(TextUtil.get("prompt-selectFileFormat"));
        }
        return mcmbFileFormat;
    }

    /**
     * The label getters below each add a style class named after their field, so CSS can style
     * each row label on its own.
     */
    private Label
    getLabelEndian(
    ) {
        if (mlblEndian == null) {
            mlblEndian = new Label(TextUtil.get("endian"));
            mlblEndian.getStyleClass().add("endian");
        }
        return mlblEndian;
    }

    private Label
    getLabelOutputOptions(
    ) {
        if (mlblOutputOptions == null) {
            mlblOutputOptions = new Label(TextUtil.get("output"));
            mlblOutputOptions.getStyleClass().add("title1");
        }
        return mlblOutputOptions;
    }

    private Label
    getLabelQuality(
    ) {
        if (mlblQuality == null) {
            mlblQuality = new Label(TextUtil.get("quality"));
            mlblQuality.getStyleClass().add("quality");
        }
        return mlblQuality;
    }

    private Label
    getLabelResize(
    ) {
        if (mlblResize == null) {
            mlblResize = new Label(TextUtil.get("resize"));
            mlblResize.getStyleClass().add("resize");
        }
        return mlblResize;
    }

    private Label
    getLabelResolution(
    ) {
        if (mlblResolution == null) {
            mlblResolution = new Label(TextUtil.get("resolution"));
            mlblResolution.getStyleClass().add("resolution");
        }
        return mlblResolution;
    }

    private Label
    getLabelSource(
    ) {
        if (mlblSource == null) {
            mlblSource = new Label(TextUtil.get("source"));
            mlblSource.getStyleClass().add("source");
        }
        return mlblSource;
    }

    private PopOver
    getPopFileFormatDisclaimer(
    ) {
        if (mpopFileFormatDisclaimer == null) {
            mpopFileFormatDisclaimer = PelberaFXUtil.createPopOver(true);
            mpopFileFormatDisclaimer.setTitle(TextUtil.get("disclaimer"));
            mpopFileFormatDisclaimer.setContentNode(new PortfolioFileFormatDisclaimerPane());
        }
        return mpopFileFormatDisclaimer;
    }

    /**
     * The button joins the endian group only inside the null check, so repeated calls never add it
     * to the group twice.
     */
    private RadioButton
    getRadioEndianBig(
    ) {
        if (mrbtnEndianBig == null) {
            mrbtnEndianBig = new RadioButton(TextUtil.get("endianBig"));
            getToggleGroupEndian().getToggles().add(mrbtnEndianBig);
        }
        return mrbtnEndianBig;
    }

    private RadioButton
    getRadioEndianLittle(
    ) {
        if (mrbtnEndianLittle == null) {
            mrbtnEndianLittle = new RadioButton(TextUtil.get("endianLittle"));
            getToggleGroupEndian().getToggles().add(mrbtnEndianLittle);
        }
        return mrbtnEndianLittle;
    }

    private RadioButton
    getRadioSourceOriginal(
    ) {
        if (mrbtnSourceOriginal == null) {
            mrbtnSourceOriginal = new RadioButton(TextUtil.get("original"));
            getToggleGroupSource().getToggles().add(mrbtnSourceOriginal);
        }
        return mrbtnSourceOriginal;
    }

    /**
     * Creates the Preview button and adds it to the source group; updateToDataModel reads its
     * selected state to choose PREVIEW over ORIGINAL.
     */
    private RadioButton
    getRadioSourcePreview(
    ) {
        if (mrbtnSourcePreview == null) {
            mrbtnSourcePreview = new RadioButton(TextUtil.get("preview"));
            getToggleGroupSource().getToggles().add(mrbtnSourcePreview);
        }
        return mrbtnSourcePreview;
    }

    /**
     * The slider spans 1 to 100, with major ticks every 10 and one minor tick between each pair.
     * Max width is unbounded so the grid can stretch it across column 1.
     */
    private Slider
    getSliderCompressionQuality(
    ) {
        if (msliderCompressionQuality == null) {
            msliderCompressionQuality = new Slider();
            msliderCompressionQuality.setMaxWidth(Double.MAX_VALUE);
            msliderCompressionQuality.setMajorTickUnit(10d);
            msliderCompressionQuality.setMinorTickCount(1);
            msliderCompressionQuality.setMax(100d);
            msliderCompressionQuality.setShowTickMarks(true);
            msliderCompressionQuality.setShowTickLabels(true);
            msliderCompressionQuality.setMin(1d);
            // Moving the slider reports a change through the inherited invalidation listener.
            msliderCompressionQuality.valueProperty().addListener(getInvalidationListener());
        }
        return msliderCompressionQuality;
    }

    /**
     * The height is kept as raw text in a field built with the full macro list, with a "height"
     * label on the left and a pixel unit on the right. It is stored as the same text and never
     * parsed as a number here.
     */
    private MacroTextField
    getTextFieldResizeHeight(
    ) {
        if (mtfResizeHeight == null) {
            mtfResizeHeight = new MacroTextField(CorbitClientUtil.getMacroListFull());
            mtfResizeHeight.setMaxWidth(Double.MAX_VALUE);
            Label lblR = new Label(TextUtil.get("height"));
            lblR.getStyleClass().add("label-unit");
            mtfResizeHeight.setLeft(lblR);
            Label lblUnit = new Label(TextUtil.get("unitPixels"));
            lblUnit.getStyleClass().add("label-unit");
            mtfResizeHeight.setRight(lblUnit);
            mtfResizeHeight.textProperty().addListener(getInvalidationListener());
        }
        return mtfResizeHeight;
    }

    private MacroTextField
    getTextFieldResizeWidth(
    ) {
        if (mtfResizeWidth == null) {
            mtfResizeWidth = new MacroTextField(CorbitClientUtil.getMacroListFull());
            mtfResizeWidth.setMaxWidth(Double.MAX_VALUE);
            Label lblR = new Label(TextUtil.get("width"));
            lblR.getStyleClass().add("label-unit");
            mtfResizeWidth.setLeft(lblR);
            Label lblUnit = new Label(TextUtil.get("unitPixels"));
            lblUnit.getStyleClass().add("label-unit");
            mtfResizeWidth.setRight(lblUnit);
            mtfResizeWidth.textProperty().addListener(getInvalidationListener());
        }
        return mtfResizeWidth;
    }

    /**
     * Only a PPI unit label sits on the right; the row's caption is the separate resolution label
     * in column 0.
     */
    private MacroTextField
    getTextFieldResolution(
    ) {
        if (mtfResolution == null) {
            mtfResolution = new MacroTextField(CorbitClientUtil.getMacroListFull());
            mtfResolution.setMaxWidth(Double.MAX_VALUE);
            Label lblUnit = new Label(TextUtil.get("unitPPI"));
            lblUnit.getStyleClass().add("label-unit");
            mtfResolution.setRight(lblUnit);
            mtfResolution.textProperty().addListener(getInvalidationListener());
        }
        return mtfResolution;
    }

    /**
     * The listener watches the selected toggle rather than each button, so a single change is
     * reported when the choice moves from big to little.
     */
    private ToggleGroup
    getToggleGroupEndian(
    ) {
        if (mtgrpEndian == null) {
            mtgrpEndian = new ToggleGroup();
            mtgrpEndian.selectedToggleProperty().addListener(getInvalidationListener());
        }
        return mtgrpEndian;
    }

    private ToggleGroup
    getToggleGroupSource(
    ) {
        if (mtgrpSource == null) {
            mtgrpSource = new ToggleGroup();
            mtgrpSource.selectedToggleProperty().addListener(getInvalidationListener());
        }
        return mtgrpSource;
    }

    /**
     * Rows start at iRow and each row step increments it. Full-width items span columns 0 and 1,
     * and captioned rows put the label in column 0 and the control in column 1. For example, iRow
     * 3 gives title 3, format 4, colorspace 5, resize 6, resolution 7, source 8, compression 9 and
     * quality 10.
     */
    @Override
    protected void
    updateContentImpl(
        GridPane pnl,
        int iRow
    ) {
        pnl.add(getLabelOutputOptions(), 0, iRow++, 2, 1);
        HBox pnlH0 = new HBox();
        pnlH0.setAlignment(Pos.CENTER_LEFT);
        pnlH0.setSpacing(8);
        pnlH0.getStyleClass().add("file-format");
        // The disclaimer button sits beside the format combo in one HBox so both share a single
        // grid row.
        pnlH0.getChildren().addAll(getComboFileFormat(), getButtonFileFormatDisclaimer());
        pnl.add(pnlH0, 0, iRow++, 2, 1);
        pnl.add(getComboColorspace(), 0, iRow++, 2, 1);
        pnl.add(getLabelResize(), 0, iRow, 1, 1);
        HBox pnlH1 = new HBox();
        pnlH1.setAlignment(Pos.CENTER_LEFT);
        pnlH1.setSpacing(8);
        pnlH1.getStyleClass().add("resize");
        pnlH1.getChildren().addAll(getTextFieldResizeWidth(), getTextFieldResizeHeight());
        pnl.add(pnlH1, 1, iRow++, 1, 1);
        // Hgrow ALWAYS lets column 1 take extra width, and fill width lets the HBox stretch to the
        // cell.
        GridPane.setHgrow(pnlH1, Priority.ALWAYS);
        GridPane.setFillWidth(pnlH1, true);
        pnl.add(getLabelResolution(), 0, iRow, 1, 1);
        pnl.add(getTextFieldResolution(), 1, iRow++, 1, 1);
        GridPane.setHgrow(getTextFieldResolution(), Priority.ALWAYS);
        GridPane.setFillWidth(getTextFieldResolution(), true);
        pnl.add(getLabelSource(), 0, iRow, 1, 1);
        HBox pnlH2 = new HBox();
        pnlH2.setSpacing(8);
        pnlH2.setAlignment(Pos.CENTER_LEFT);
        pnlH2.getStyleClass().add("source");
        pnlH2.getChildren().addAll(getRadioSourceOriginal(), getRadioSourcePreview());
        pnl.add(pnlH2, 1, iRow++, 1, 1);
        pnl.add(getComboCompressionType(), 0, iRow++, 2, 1);
        pnl.add(getLabelQuality(), 0, iRow, 1, 1);
        pnl.add(getSliderCompressionQuality(), 1, iRow++, 1, 1);
        GridPane.setHgrow(getSliderCompressionQuality(), Priority.ALWAYS);
        GridPane.setFillWidth(getSliderCompressionQuality(), true);
    }

    /**
     * updateTask fills the fields shared by all asset tasks first, and then the derivative
     * settings are set from the current control state.
     */
    @Override
    public void
    updateToDataModel(
        IPortfolioServerDataSource mod
    ) {
        PortfolioTaskGetAssetDerivativeModel task = new PortfolioTaskGetAssetDerivativeModel();
        updateTask(task);
        task.setFileFormat(getComboFileFormat().getValue());
        task.setColorspace(getComboColorspace().getValue());
        task.setResizeWidth(getTextFieldResizeWidth().getText());
        task.setResizeHeight(getTextFieldResizeHeight().getText());
        task.setResolution(getTextFieldResolution().getText());
        // Endian is LITTLE only when the little button is selected, otherwise BIG. Source is
        // PREVIEW only when preview is selected, otherwise ORIGINAL.
        task.setEndian(getRadioEndianLittle().isSelected() ? Endian.LITTLE : Endian.BIG);
        task.setSource(getRadioSourcePreview().isSelected() ? PortfolioAssetDerivativeSource.PREVIEW : PortfolioAssetDerivativeSource.ORIGINAL);
        task.setCompressionType(getComboCompressionType().getValue());
        // The cast truncates the slider's double toward zero, so 80.7 is stored as 80.
        task.setCompressionQuality((int)getSliderCompressionQuality().getValue());
        // An IOException is printed and not rethrown, so the caller gets no sign that the setup
        // was not stored.
        try {
            mod.setPortfolioTaskSetup(task.toXML());
        } catch (
            IOException e
        ) {
            e.printStackTrace();
        }
        task = null;
    }

}
