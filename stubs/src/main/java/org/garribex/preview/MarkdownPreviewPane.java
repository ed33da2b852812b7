/*
 * Stand-in for the markdown editor's preview pane (not served by any registry). Only the members
 * the client calls: the parsed markdown is rendered to HTML by flexmark and shown in a WebView.
 */
package org.garribex.preview;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.IndexRange;
import javafx.scene.web.WebView;

import org.garribex.options.MarkdownExtensions;
import org.garribex.options.Options;

import com.vladsch.flexmark.html.HtmlRenderer;

public class MarkdownPreviewPane
{
	public enum Type { None, Web };

	private final StringProperty markdownText = new SimpleStringProperty();
	private final ObjectProperty<com.vladsch.flexmark.util.ast.Node> markdownAST = new SimpleObjectProperty<>();
	private final ObjectProperty<IndexRange> editorSelection = new SimpleObjectProperty<>();
	private Options.RendererType rendererType = Options.RendererType.CommonMark;
	private Type type = Type.None;
	private WebView webView;

	public MarkdownPreviewPane()
	{
		markdownAST.addListener((observable, oldValue, newValue) -> update());
	}

	public StringProperty markdownTextProperty() { return markdownText; }
	public ObjectProperty<com.vladsch.flexmark.util.ast.Node> markdownASTProperty() { return markdownAST; }
	public ObjectProperty<IndexRange> editorSelectionProperty() { return editorSelection; }

	public void setRendererType(Options.RendererType rendererType)
	{
		this.rendererType = rendererType;
		update();
	}

	public void setType(Type type)
	{
		this.type = type;
		update();
	}

	public Node getNode()
	{
		if (webView == null)
			webView = new WebView();
		return webView;
	}

	private void update()
	{
		if (type != Type.Web || markdownAST.get() == null)
			return;
		String html = HtmlRenderer.builder().extensions(MarkdownExtensions.getFlexmarkExtensions(rendererType)).build().render(markdownAST.get());
		((WebView) getNode()).getEngine().loadContent("<html><body>" + html + "</body></html>");
	}
}
