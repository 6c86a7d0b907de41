package uk.gov.pelvalin.hfa.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import uk.gov.pelvalin.hfa.App;
import uk.gov.pelvalin.hfa.R;
import uk.gov.pelvalin.hfa.activities.AppActivity;
import uk.gov.pelvalin.hfa.service.WebService;
import uk.gov.pelvalin.hfa.uibits.AppColorsListView;
import uk.gov.pelvalin.hfa.uibits.Row1;
import uk.gov.pelvalin.hfa.vo.InsideReportCategory;
import uk.gov.pelvalin.lib.app.BaseFragment;
import uk.gov.pelvalin.lib.app.Loader;
import uk.gov.pelvalin.lib.app.OnLoaderResultListener;
import uk.gov.pelvalin.lib.utils.Collections;
import uk.gov.pelvalin.lib.utils.LayoutUtils;

/**
 * Displays a list of InsideReportCategory. These can be descended by selecting an item. Eventually,
 * InsideReportForm will be pushed to submit an InsideReport.
 */

public class InsideReportCategories extends BaseFragment
{
  /**
   * Separates category names in pathString, e.g. "Roads|Potholes".
   */
  private static final String PATH_STRING_SEPARATOR = "|";
  
  private int[] path;
  
  private String pathString;

  @Override public void onStart()
  {
    super.onStart();
    
    ((AppActivity)getActivity()).
        trackView(R.string.ga_screen_inside_report_category);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Lay out views programmatically
    final LinearLayout mainLayout = new LinearLayout(getActivity());
    mainLayout.setLayoutParams(LayoutUtils.FPFP);

    // Our cells
    final ArrayAdapter<InsideReportCategory> adapter = //
    new ArrayAdapter<InsideReportCategory>(getActivity(), 0)
    {
      /*
       * (non-Javadoc)
       * 
       * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
       */
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
        Row1 row = (Row1)convertView;
        if (row == null)
          row = new Row1(parent.getContext(), false);
        row.getTextView().setText(getItem(position).getName());
        return row;
      }
    };

    // A ListView for our rows
    final ListView listView = new AppColorsListView(getActivity());
    listView.setCacheColorHint(0); // avoid artefacts on scrolling
    listView.setAdapter(adapter);
    listView.setLayoutParams(LayoutUtils.FPFP);
    mainLayout.addView(listView);

    // Our path
    this.path = getArguments().getIntArray("path");
    
    // With no category there is no name to build on, so the path string starts empty.
    if (getCategory() == null)
    {
      pathString = "";
    }
    else if (getCategory().isTopLevel() || getArguments().getString("pathString") == null)
    {
      pathString = getCategory().getName();
    }
    else
    {
      // Parent string "Roads" and this category "Potholes" give "Roads|Potholes".
      pathString = getArguments().getString("pathString") + PATH_STRING_SEPARATOR + getCategory().getName();
    }

    // Get rows
    if (path == null)
    {
      // A null path means the top level, so categories come from the web service; deeper levels
      // reuse the tree held in App.getData().
      startLoader(1, R.string.loading_report_categories, WebService.insideReportTypes(),
          new OnLoaderResultListener<InsideReportCategory>()
          {
            @Override
            public void onLoaderResult(Loader<InsideReportCategory> loader,
                InsideReportCategory result)
            {
              adapter.clear();
              if (result.getChildren() != null)
                for (final InsideReportCategory c : result.getChildren())
                  adapter.add(c);
              adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoaderError(Loader<InsideReportCategory> loader, Exception e)
            {
              // Cancelling the error dialog pops this fragment.
              showAlertDialog(e.getLocalizedMessage())
                  .setOnCancelListener(new OnCancelPopFragmentListener());
            }
          }, new OnCancelPopFragmentListener());
    }
    else
    {
      adapter.clear();
      if (getCategory().getChildren() != null)
        for (final InsideReportCategory c : getCategory().getChildren())
          adapter.add(c);
      adapter.notifyDataSetChanged();
    }

    // Respond to clicks
    listView.setOnItemClickListener((parent, v, position, id) -> {
        // Position indexes the children of getCategory(), so the adapter must hold those children
        // in the same order.
        final InsideReportCategory item = getCategory().getChildren().get(position);

        if (item.getMessage() != null)
        {
          // This leaf is just to display a message
          showAlertDialog(item.getMessage());
          return;
        }

        // A referenced category, or a non-empty child list, means descend; an empty child list
        // counts as a leaf.
        if (item.getRefCategory() != null //
            || item.getChildren() != null && item.getChildren().size() != 0)
        {
          // We need to descend to a sub-category
          pushFragment(newInstance(pathByAppendingIdx(position), pathString), true);
          return;
        }

        // Concrete type: push an InsideReportForm
        pushFragment(InsideReportForm.newInstance(pathString + PATH_STRING_SEPARATOR + item.getName()), true);
      }
    );

    return mainLayout;
  }

  /**
   * Constructs a path by appending an index to our existing path.
   * 
   * @param idx
   * @return the new path.
   */
  private int[] pathByAppendingIdx(int idx)
  {
    // Construct new path by extending the current path with the click index
    final int newPath[];
    // Make a copy of the current path
    if (path != null)
    {
      // Copies the path, then appends idx: {1, 3} with idx 0 gives {1, 3, 0}; a null path gives
      // {idx}.
      newPath = new int[path.length + 1];
      for (int i = 0; i < path.length; i++)
        newPath[i] = path[i];
    }
    else
      newPath = new int[1];

    // Append the new child
    newPath[newPath.length - 1] = idx;

    return newPath;
  }

  /**
   * Follows our path and returns the category we refer to.
   * 
   * @return the category we refer to.
   */
  private InsideReportCategory getCategory()
  {
    InsideReportCategory cat = App.getData().getInsideReportRootCategory();
    if (path == null)
      return cat;
    for (int p : path)
    {
      // Each index selects a child; a referenced category replaces that child, so the next index
      // reads the referenced category's children.
      cat = cat.getChildren().get(p);
      if (cat.getRefCategory() != null)
        cat = cat.getRefCategory();
    }
    return cat;
  }

  /**
   * @param path a path into the report types
   * @param pathString the report type names not including this one
   * @return an InsideReportCategories.
   */
  protected static InsideReportCategories newInstance(int[] path, String pathString)
  {
    final InsideReportCategories f = new InsideReportCategories();
    // These keys must match those read in onCreateView.
    f.setArguments(Collections.bundleWithKeysAndValues("path", path, "pathString", pathString));
    return f;
  }
  
  /**
   * @return an InsideReportCategories populated with top-level categories.
   */
  public static InsideReportCategories newInstance()
  {
    // A null path starts at the top level and loads categories from the web service.
    return newInstance(null, null);
  }
}
