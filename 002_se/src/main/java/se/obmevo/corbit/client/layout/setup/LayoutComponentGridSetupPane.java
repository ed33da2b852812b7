/*
 * Builds the setup form for a grid layout component: one row for the column and row counts and one
 * row for horizontal and vertical spacing. Each input is created by its getter on first request.
 * Each carries a listener that parses its text and writes the result into getLayoutModel().
 * layoutComponentChanged copies the model's values back into the same inputs. Because each getter
 * returns one cached control, the form built by createPaneContent and the refresh in
 * layoutComponentChanged act on shared controls.
 */
package se.obmevo.corbit.client.layout.setup;

import com.pelbera.layout.LayoutGridModel;
import com.pelbera.layout.component.LayoutGrid;
import com.pelbera.util.TextUtil;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.controlsfx.control.textfield.CustomTextField;

import se.obmevo.corbit.client.workflow.LayoutComponentType;

public class LayoutComponentGridSetupPane extends ALayoutComponentSetupPane<LayoutGridModel> {

    /**
     * Controls are kept in these fields and built on first request, so each getter yields a single
     * instance for the life of the pane.
     */
    private Label mlblSize; // Lbl: Size label
    private CustomTextField mtfCols; // TF: Columns
    private Label mlblX; // Lbl: X sign between columns and rows
    private CustomTextField mtfRows; // TF: Rows
    private Label mlblSpacingX; // Lbl: Label for spacing X text field
    private CustomTextField mtfSpacingX; // TF: Spacing X
    private Label mlblSpacingY; // Lbl: Label for spacing Y text field
    private CustomTextField mtfSpacingY; // TF: Spacing Y

    public LayoutComponentGridSetupPane(LayoutGrid comp) {
        super(comp);
    }

    @Override
    protected Pane createPaneContent() {
        // Vertical stack of the two rows, 5 apart: the size row above the spacing row.
        VBox vb = new VBox();
        vb.setSpacing(5);

        // HBox
        HBox hb1 = new HBox();
        // First row reads as the size label, the columns field, the x sign and the rows field, 8
        // apart and vertically centred.
        hb1.setAlignment(Pos.CENTER_LEFT);
        hb1.setSpacing(8);
        hb1.getChildren().add(getLabelSize());
        hb1.getChildren().add(getInputCols());
        hb1.getChildren().add(getLabelX());
        hb1.getChildren().add(getInputRows());

        HBox hb2 = new HBox();
        hb2.setAlignment(Pos.CENTER_LEFT);
        hb2.setSpacing(8);
        hb2.getChildren().add(getLabelSpacingX());
        hb2.getChildren().add(getInputSpacingX());
        hb2.getChildren().add(getLabelSpacingY());
        // Adds 13 to the left of the Y spacing label on top of the row's spacing of 8, so the gap
        // before it is 21 instead of 8; the margin is kept on the node, and the getter returns the
        // same cached label that the next line adds.
        HBox.setMargin(getLabelSpacingY(), new Insets(0, 0, 0, 13));
        hb2.getChildren().add(getInputSpacingY());

        vb.getChildren().add(hb1);
        vb.getChildren().add(hb2);

        return vb;
    }

    private CustomTextField getInputCols() {
        if (mtfCols == null) {
            mtfCols = new CustomTextField();
            mtfCols.setPrefColumnCount(5);
            mtfCols.setPromptText(TextUtil.get("prompt-columns"));
            // Runs on every text change, including those made by layoutComponentChanged. Any text
            // that does not parse as an int, such as "" or "2.5", sets the model to one column,
            // while "4" sets 4; zero and negative numbers parse and are passed through as typed.
            mtfCols.textProperty().addListener((observable, oldValue, newValue) -> {
                int iCols = 1;
                try {
                    iCols = Integer.parseInt(mtfCols.getText());
                } catch (Exception e) {
                    // Fall back to one column
                }
                getLayoutModel().setCols(iCols);
            });
        }

        return mtfCols;
    }

    private CustomTextField getInputRows() {
        if (mtfRows == null) {
            mtfRows = new CustomTextField();
            mtfRows.setPrefColumnCount(5);
            mtfRows.setPromptText(TextUtil.get("prompt-rows"));
            // Same rule as the columns field: "" or "abc" leads to setRows(1), and "0" leads to
            // setRows(0).
            mtfRows.textProperty().addListener((observable, oldValue, newValue) -> {
                int iRows = 1;
                try {
                    iRows = Integer.parseInt(mtfRows.getText());
                } catch (Exception e) {
                    // Fall back to one row
                }
                getLayoutModel().setRows(iRows);
            });
        }

        return mtfRows;
    }

    private CustomTextField getInputSpacingX() {
        if (mtfSpacingX == null) {
            mtfSpacingX = new CustomTextField();
            mtfSpacingX.setPrefColumnCount(5);
            mtfSpacingX.setPromptText(TextUtil.get("spacingX"));
            // Unlike the count fields, spacing has no fallback value: setSpacingX runs only when
            // the text parses as a double, so an empty or non-numeric field leaves the model's
            // previous spacing in place, while "2.5" sets 2.5.
            mtfSpacingX.textProperty().addListener((observable, oldValue, newValue) -> {
                double dSpace = -1;

                try {
                    dSpace = Double.parseDouble(mtfSpacingX.getText());
                    getLayoutModel().setSpacingX(dSpace);
                } catch (Exception e) {
                    // Do not set model
                }
            });
        }

        return mtfSpacingX;
    }

    private CustomTextField getInputSpacingY() {
        if (mtfSpacingY == null) {
            mtfSpacingY = new CustomTextField();
            mtfSpacingY.setPrefColumnCount(5);
            mtfSpacingY.setPromptText(TextUtil.get("spacingY"));
            // Same as the X spacing: only text that parses, such as "10", reaches setSpacingY.
            mtfSpacingY.textProperty().addListener((observable, oldValue, newValue) -> {
                double dSpace = -1;

                try {
                    dSpace = Double.parseDouble(mtfSpacingY.getText());
                    getLayoutModel().setSpacingY(dSpace);
                } catch (Exception e) {
                    // Do not set model
                }

            });
        }

        return mtfSpacingY;
    }

    private Label getLabelSize() {
        if (mlblSize == null) {
            mlblSize = new Label(TextUtil.get("size"));
        }

        return mlblSize;
    }

    private Label getLabelSpacingX() {
        if (mlblSpacingX == null) {
            mlblSpacingX = new Label(TextUtil.get("spacingX"));
        }

        return mlblSpacingX;
    }

    private Label getLabelSpacingY() {
        if (mlblSpacingY == null) {
            mlblSpacingY = new Label(TextUtil.get("spacingY"));
        }

        return mlblSpacingY;
    }

    private Label getLabelX() {
        if (mlblX == null) {
            mlblX = new Label("\u2A2F"); // x sign
            mlblX.setAlignment(Pos.CENTER);
        }
        return mlblX;
    }

    @Override
    public LayoutGrid getLayoutComponent() {
        return (LayoutGrid)super.getLayoutComponent();
    }

    @Override
    public String getLayoutID() {
        // Identifies this pane by the GRID entry of LayoutComponentType.
        return LayoutComponentType.GRID.getID();
    }

    @Override
    protected void layoutComponentChanged() {
        // Pushes the model's values into the inputs after the base refresh. Each setText fires
        // that field's listener when the text differs, which writes the value back. For example,
        // cols 3 becomes "3" and then setCols(3), and spacing 4.0 becomes "4.0" and then
        // setSpacingX(4.0), so the round trip leaves the model as it was.
        super.layoutComponentChanged();

        getInputCols().setText(getLayoutModel().getCols() + "");
        getInputRows().setText(getLayoutModel().getRows() + "");
        getInputSpacingX().setText(getLayoutModel().getSpacingX() + "");
        getInputSpacingY().setText(getLayoutModel().getSpacingY() + "");
    }
}
