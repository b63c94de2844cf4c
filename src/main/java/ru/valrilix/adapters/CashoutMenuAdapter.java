/*
 * Builds the cashout search menu: an account row only when more than one account exists, then a
 * period row and a terminal row. Each row keeps its chosen value as a tag. The getters read the
 * tags back to build CashoutSearchParams, to save and restore a Bundle, and to make a short
 * summary string.
 */
package ru.valrilix.adapters;

import android.content.Context;
import android.os.Bundle;

import ru.valrilix.R;
import ru.valrilix.auth.Auth;
import ru.valrilix.auth.AuthManager;
import ru.valrilix.data.reqparams.CashoutSearchParams;
import ru.valrilix.data.reqparams.ReqParams;
import ru.valrilix.data.xmlobjects.Terminal;
import ru.valrilix.utils.MySafe;
import ru.valrilix.utils.periods.Period;
import ru.valrilix.utils.periods.TodayPeriod;

public class CashoutMenuAdapter extends MenuAdapter {
	
	protected AuthManager am;
	/**
	 * True while the account row sits at index 0, which tells refresh whether row 0 is that row.
	 */
	protected boolean authMenuAdded = false;

	public CashoutMenuAdapter(Context ctx) {
		super(ctx);
		am = AuthManager.instance(ctx);
		Period currentPeriod=new TodayPeriod();
		if(am.size()>1) {
			authMenuAdded = true;
			add(MENU_AUTH,mContext.getString(R.string.cashouts_menu_auth),
					am.get(0).getName(mContext), am.get(0));
		}
		add(MENU_PERIOD,mContext.getString(R.string.cashouts_menu_period),
				currentPeriod.getDescription(mContext),currentPeriod);
		add(MENU_TERMINAL,mContext.getString(R.string.cashouts_menu_terminal),
				mContext.getString(R.string.menu_any_terminal),0);
		refresh();
	}
	
	@Override
	public void refresh(){
		// There are three cases. With more than one account and no row, the row is inserted at 0.
		// If the row exists but its account was removed, it resets to the first account. With one
		// account or none, row 0 is removed.
		if(am.size()>1){
			if(!authMenuAdded){
				insert(0,MENU_AUTH,mContext.getString(R.string.cashouts_menu_auth),
						am.get(0).getName(mContext), am.get(0));
				authMenuAdded = true;
			}else{
				if(!am.contains((Auth)getTag(MENU_AUTH)))
					set(0,MENU_AUTH,mContext.getString(R.string.cashouts_menu_auth),
							am.get(0).getName(mContext), am.get(0));
			}
		}else{
			if(authMenuAdded){
				authMenuAdded = false;
				del(0);
			}
		}
		super.refresh();
	}
	
	public static final int MENU_AUTH = 1;
	public static final int MENU_PERIOD = 2;
	public static final int MENU_TERMINAL = 3;
	
	public void setPeriod(Period newPeriod){
		// A null period falls back to today, as in the constructor.
		if(newPeriod==null) newPeriod=new TodayPeriod();
		updateMenu(MENU_PERIOD, newPeriod.getDescription(mContext), newPeriod);
	}
	
	public void setTerminal(int trmId){
		// An unknown terminal id, such as a removed terminal, falls back to any terminal with tag
		// 0.
		Terminal trm=MySafe.getTerminals().get(trmId);
		updateMenu(MENU_TERMINAL, 
				trm==null?mContext.getString(R.string.menu_any_terminal):
					trm.getName(), 
				trm==null?0:trm.getTerminalId());
	}
	
	public void setAuth(Auth auth){
		updateMenu(MENU_AUTH, auth==null?"":auth.getName(mContext), auth);
	}

	@Override
	public void saveTo(Bundle bundle) {
		bundle.putSerializable("menu.period", getPeriod());
		bundle.putInt("menu.terminal", getTerminal());
		// These keys must match those read in loadFrom.
		bundle.putInt("menu.auth", getAuth().getId());
	}

	@Override
	public void loadFrom(Bundle bundle) {
		setPeriod((Period)bundle.getSerializable("menu.period"));
		setTerminal(bundle.getInt("menu.terminal"));
		// A missing terminal key reads as 0, which means any terminal.
		setAuth(am.getByID(bundle.getInt("menu.auth")));
	}
	
	public Auth getAuth(){
		Auth auth = (Auth)getTag(MENU_AUTH);
		// With no account row the tag is null, so the first account is used.
		if(auth==null) auth = am.get(0);
		return auth;
	}
	
	public Period getPeriod(){
		return (Period)getTag(MENU_PERIOD);
	}
	
	public int getTerminal(){
		return getIntTag(MENU_TERMINAL);
	}
	
	@Override
	public ReqParams getParams(){
		CashoutSearchParams csp = new CashoutSearchParams();
		csp.period=getPeriod();
		csp.terminal=getTerminal();
		csp.authId=getAuth().getId();
		return csp;
	}
	
	@Override
	public String toGAString(){
		StringBuilder sb = new StringBuilder();
		sb.append("period: ").append(getPeriod().getPeriodType());
		// Only the period type and whether a terminal is chosen are written, not the terminal id.
		if(getTerminal()!=0){
			sb.append(", trm");
		}
		return sb.toString();
	}

}
