/*
 * Runs one portfolio-server job on a background thread, chosen in runImpl by the
 * PortfolioBridgeMethod given at construction. The job either checks the connection and loads the
 * catalog list, or loads the field definitions of one catalog. Connection settings are read from
 * the data source, with fallbacks when it is null. Results, status texts and status icons go to
 * the delegate. Each job follows the same order (API key if needed, server data, login, fetch,
 * logout) and ends by telling the delegate the thread is done.
 */
package se.obmevo.corbit.client;

import com.pelbera.PelberaThread;
import com.pelbera.ThreadIDHolder;
import com.pelbera.fx.PelberaFXUtil;
import com.pelbera.util.CommonUtil;
import com.pelbera.util.TextUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javafx.animation.Animation;
import javafx.animation.RotateTransition;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import se.obmevo.corbit.client.portfolio.PortfolioBridgeMethod;
import se.obmevo.corbit.common.IPortfolioServerDataSource;
import se.obmevo.corbit.common.IPortfolioServerDelegate;
import se.obmevo.corbit.common.portfolio.PortfolioCatalogModel;
import se.obmevo.corbit.common.portfolio.PortfolioFieldDefModel;
import se.obmevo.corbit.common.portfolio.PortfolioLoginType;

public class PortfolioServerThread extends PelberaThread {

	//==================================================
	// Fields.
	//--------------------------------------------------
	private PortfolioBridgeMethod mmethod;

	/**
	 * Status icons are created on first use and then reused by this thread for every status
	 * update.
	 */
	private StackPane miconError;
	private StackPane miconOk;
	private StackPane miconProcessing;

	private IPortfolioServerDataSource mdatasource;
	private IPortfolioServerDelegate mdelegate;

	/**
	 * Catalog whose field definitions are loaded by the GET_FIELD_DEFINITIONS job; the other job
	 * doesn't use it.
	 */
	private PortfolioCatalogModel mcat;

	//==================================================
	// Constructors.
	//--------------------------------------------------
	public PortfolioServerThread(int iID, ThreadIDHolder holder, IPortfolioServerDelegate delegate, IPortfolioServerDataSource datasource, String strThreadKey, PortfolioBridgeMethod method, PortfolioCatalogModel cat)
	{
		super(iID, holder, strThreadKey, "Portfolio test connection");

		this.mdatasource = datasource;
		this.mdelegate = delegate;
		this.mmethod = method;
		this.mcat = cat;
	}

	//==================================================
	// Private methods.
	//--------------------------------------------------
	private void doGetFieldDefinitions()
	{
		try
		{
			// The API key must be set before setData and login so the login uses it. With a null
			// data source the login type falls back to USER, so no key is set.
			if (getPortfolioLoginType() == PortfolioLoginType.API)
			{
				getDelegate().getPortfolioUtil().setAPIKey(getPortfolioLoginAPIKey());
			}

			getDelegate().getPortfolioUtil().setData(getPortfolioScheme(), getPortfolioServerAddress(), getPortfolioServerPort());

			if (getDelegate().getPortfolioUtil().login(getPortfolioUser(), getPortfolioPassword()))
			{
				// The definitions replace the catalog's list in one setAll call, and logout
				// happens only after a successful login and fetch.
				List<PortfolioFieldDefModel> lst = getDelegate().getPortfolioUtil().getFieldDefinitions(getCatalog().getID(), null, null);
				getCatalog().fieldDefinitions().setAll(lst);
				getDelegate().getPortfolioUtil().logout();
			}
		}
		catch (Exception e)
		{
			// Any failure is only printed, with no status update, and execution continues so the
			// done notice below is still sent.
			e.printStackTrace();
		}

		if (getDelegate() != null)
		{
			getDelegate().portfolioThreadDone(getLocalThreadID());
		}
	}

	private void doLoginAndGetCatalogs()
	{
		// With no server address, including when the data source is null, no connection is tried
		// and the status is cleared with no icon and empty text.
		if (!getPortfolioServerAddress().isEmpty())
		{
			try
			{
				sleepAndCheck(800);

				// The port is turned into text by appending an empty string, so port 8080 is
				// passed to the message as "8080".
				setConnectionStatus(getIconProcessing(), TextUtil.get("connectionStartedAtServerAndPort", getPortfolioServerAddress(), getPortfolioServerPort() + ""), null);

				sleepAndCheck(20);

				// The reachability check runs before any login, so an unreachable server gets the
				// plain server error instead of an authentication error.
				if (CommonUtil.isConnectionOk(getPortfolioServerAddress(), getPortfolioServerPort(), 5000))
				{
					setConnectionStatus(getIconProcessing(), TextUtil.get("connectionServerOkCheckingUser"), null);

					ByteArrayOutputStream streamDebug = new ByteArrayOutputStream();

					try
					{
						if (getPortfolioLoginType() == PortfolioLoginType.API)
						{
							getDelegate().getPortfolioUtil().setAPIKey(getPortfolioLoginAPIKey());
						}

						getDelegate().getPortfolioUtil().setData(getPortfolioScheme(), getPortfolioServerAddress(), getPortfolioServerPort());

						if (getDelegate().getPortfolioUtil().login(getPortfolioUser(), getPortfolioPassword()))
						{
							// The delegate receives the catalog list before the status line is
							// set. The status reports the count, for example lst.size() of 3
							// passed as "3".
							List<PortfolioCatalogModel> lst = getDelegate().getPortfolioUtil().getCatalogs(null, null);
							getDelegate().setCatalogs(lst);
							setConnectionStatus(getIconOk(), TextUtil.get("connectionPortfolioServerOk", lst.size() + ""), null);
							getDelegate().getPortfolioUtil().logout();
						}
						else
						{
							// A login that returns false, without throwing, is reported as a
							// server error with address and port, not as an authentication error.
							setConnectionStatus(getIconError(), TextUtil.get("connectionServerError", getPortfolioServerAddress(), getPortfolioServerPort() + ""), null);
						}
					}
					catch (Exception e)
					{
						// Exceptions while logging in or fetching are shown as an authentication
						// error, with the exception's message as the status tooltip.
						sleepAndCheck(50);
						setConnectionStatus(getIconError(), TextUtil.get("connectionServerErrorAuthentication"), e.getLocalizedMessage());
					}
					finally
					{
						if (streamDebug != null)
						{
							try
							{
								System.out.println("Portfolio transaction log\n" + streamDebug.toString("UTF-8"));
							}
							catch (UnsupportedEncodingException e)
							{
							}

							try
							{
								streamDebug.close();
							}
							catch (Exception e)
							{
							}
						}
					}
				}
				else
				{
					setConnectionStatus(getIconError(), TextUtil.get("connectionServerError", getPortfolioServerAddress(), getPortfolioServerPort() + ""), null);
				}

			}
			catch (InterruptedException ee)
			{
			}
			catch (Exception e)
			{
				setConnectionStatus(getIconError(), TextUtil.get("connectionServerError", getPortfolioServerAddress(), getPortfolioServerPort() + ""), e.getLocalizedMessage());
			}
		}
		else
		{
			setConnectionStatus(null, "", null);
		}

		// Runs after every branch above except a throw from the catch blocks, so the delegate can
		// release this thread's ID.
		if (getDelegate() != null)
		{
			getDelegate().portfolioThreadDone(getLocalThreadID());
		}
	}

	//==================================================
	// Getters and setters.
	//--------------------------------------------------
	public StackPane getIconError()
	{
		if (miconError == null)
		{
			miconError = PelberaFXUtil.createCircleIconPane(16, "error");
		}
		return miconError;
	}

	public StackPane getIconOk()
	{
		if (miconOk == null)
		{
			miconOk = PelberaFXUtil.createCircleIconPane(16, "ok");
		}
		return miconOk;
	}

	public StackPane getIconProcessing()
	{
		if (miconProcessing == null)
		{
			miconProcessing = PelberaFXUtil.createCircleIconPane(16, "processing");

			// The spinner turns a full 0 to 360 degrees every 1000 ms and repeats without end. It
			// is started once, when the icon is first created.
			RotateTransition transition = new RotateTransition(Duration.millis(1000), miconProcessing);
			transition.setFromAngle(0);
			transition.setToAngle(360);
			transition.setCycleCount(Animation.INDEFINITE);
			transition.playFromStart();
		}
		return miconProcessing;
	}

	public PortfolioCatalogModel getCatalog()
	{
		return mcat;
	}

	public IPortfolioServerDataSource getDataSource()
	{
		return mdatasource;
	}

	public IPortfolioServerDelegate getDelegate()
	{
		return mdelegate;
	}

	public PortfolioBridgeMethod getMethod()
	{
		return mmethod;
	}

	public String getPortfolioLoginAPIKey()
	{
		// Each connection setting falls back when the data source is null: an empty string for
		// text, -1 for the port, and USER for the login type.
		return getDataSource() == null ? "" : getDataSource().getPortfolioLoginAPIKey();
	}

	public PortfolioLoginType getPortfolioLoginType()
	{
		return getDataSource() == null ? PortfolioLoginType.USER : getDataSource().getPortfolioLoginType();
	}

	public String getPortfolioPassword()
	{
		return getDataSource() == null ? "" : getDataSource().getPortfolioPassword();
	}

	public String getPortfolioScheme()
	{
		return getDataSource() == null ? "" : getDataSource().getPortfolioScheme();
	}

	public String getPortfolioServerAddress()
	{
		return getDataSource() == null ? "" : getDataSource().getPortfolioServerAddress();
	}

	public int getPortfolioServerPort()
	{
		return getDataSource() == null ? -1 : getDataSource().getPortfolioServerPort();
	}

	public String getPortfolioUser()
	{
		return getDataSource() == null ? "" : getDataSource().getPortfolioUser();
	}

	//==================================================
	// Overridden/Implemented methods.
	//--------------------------------------------------
	@Override
	public void runImpl()
	{
		// Only the two listed methods do work. Any other method returns at once, and the delegate
		// gets no done notice.
		switch (getMethod())
		{
			case GET_FIELD_DEFINITIONS:
			{
				doGetFieldDefinitions();
				break;
			}

			case LOGIN_AND_GET_CATALOG:
			{
				doLoginAndGetCatalogs();
				break;
			}

			default:
			{
				break;
			}
		}
	}

	//==================================================
	// Helper methods (private).
	//--------------------------------------------------
	private void setConnectionStatus(Node graphic, String strStatus, String strTooltip)
	{
		// Status updates are dropped when there is no delegate.
		if (getDelegate() != null)
		{
			getDelegate().setConnectionStatus(graphic, strStatus, strTooltip);
		}
	}
}
