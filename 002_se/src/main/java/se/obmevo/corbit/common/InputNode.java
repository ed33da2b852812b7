package se.obmevo.corbit.common;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

/**
 * This is one input field in the corbit framework.
 *
 */
public class InputNode
  {
  /** The property for the pane */
  private ObjectProperty<CorbitTransferableSetup>
    mpropPane;

  /** The property for the ui control */
  private ObjectProperty<Node>
    mpropNode;

  /** The string property for the input reference UID */
  private StringProperty
    mpropInputReferenceUID;

  /** The string property for the nodes text */
  private StringProperty
    mpropText;

  /***************************************************************************/
  /** Instantiates a new input node
   * @param pnl IN  - The pane in which the node is placed
   * @param node IN  - The node we use as input
   * @param strReferenceUID IN  - The Reference UID to use to compare it to the thing it can be set to
   * @param strText IN  - The user readable text of the thing
   */
  public InputNode(final CorbitTransferableSetup pnl, final Node node, final String strReferenceUID, final String strText)
    {
    // The constructor stores all four arguments as given, nulls included, through the lazily
    // created properties.
    setPane(pnl);
    setNode(node);
    setInputReferenceUID(strReferenceUID);
    setText(strText);
    }

  /** Gets the reference UID to use for calculation of referenced (input) values
   * @return the reference UID to use for calculation of referenced (input) values
   */
  public String getInputReferenceUID()
    {
    // This is null unless a UID was set, because this property has no initial value.
    return inputReferenceUIDProperty().get();
    }

  /** Gets the node
   * @return the node
   */
  public Node getNode()
    {
    return nodeProperty().get();
    }

  /** Gets the pane
   * @return the pane
   */
  public CorbitTransferableSetup getPane()
    {
    return paneProperty().get();
    }

  /** Gets the text
   * @return the text
   */
  public String getText()
    {
    return textProperty().get();
    }

  /******************************************************************************/
  /** Gets the reference UID to use for calculation of referenced (input) values
   * @return the reference UID to use for calculation of referenced (input) values
   */
  public StringProperty inputReferenceUIDProperty()
    {
    // Every property is created on first use, so both the getters and the setters work at any
    // time.
    if (mpropInputReferenceUID == null) {
      mpropInputReferenceUID = new SimpleStringProperty(this, "input reference UID");
      }

    return mpropInputReferenceUID;
    }

  /** Gets the node
   * @return the node
   */
  public ObjectProperty<Node> nodeProperty()
    {
    if (mpropNode == null) {
      mpropNode = new SimpleObjectProperty<Node>(this, "node");
      }

    return mpropNode;
    }

  /** Gets the pane
   * @return the pane
   */
  public ObjectProperty<CorbitTransferableSetup> paneProperty()
    {
    if (mpropPane == null) {
      mpropPane = new SimpleObjectProperty<CorbitTransferableSetup>(this, "pane");
      }

    return mpropPane;
    }

  /******************************************************************************/
  /** Sets the reference UID to use for calculation of referenced (input) values
   * @param strUID IN  - The Reference UID to use
   */
  public void setInputReferenceUID(final String strUID)
    {
    inputReferenceUIDProperty().set(strUID);
    }

  /** Sets the node
   * @param node IN  - The node to use
   */
  public void setNode(final Node node)
    {
    nodeProperty().set(node);
    }

  /** Sets the pane
   * @param pnl IN  - The pane to use
   */
  public void setPane(final CorbitTransferableSetup pnl)
    {
    paneProperty().set(pnl);
    }

  /** Sets the text
   * @param text IN  - The text to use
   */
  public void setText(final String text)
    {
    textProperty().set(text);
    }

  /** Gets the text
   * @return the text
   */
  public StringProperty textProperty()
    {
    if (mpropText == null) {
      // Unlike the UID property, the text starts as an empty string, so before any set it reads as
      // empty, not null.
      mpropText = new SimpleStringProperty(this, "text", "");
      }

    return mpropText;
    }
  }
