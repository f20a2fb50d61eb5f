package fragments;

import androidx.fragment.app.Fragment;

import capture.DataLoader;

import utils.DataProviderFactory;

/**
 * Base of the plain fragments that query the data service themselves. A subclass may put its own
 * service (the server or the downloaded database) in dataProvider; otherwise getDataServer makes
 * the one the session's offline setting asks for.
 */
public abstract class BaseFragment extends Fragment {

    protected DataLoader dataProvider;

    public DataLoader getDataServer() {
        if (dataProvider == null) {
            dataProvider = DataProviderFactory.createDataProvider(requireActivity(), 0);
        }
        return dataProvider;
    }
}
